/*
 * Formats event dates into display strings and sorts lists of events. The comparator from
 * getEventsSort turns each event's start into an android Time. It compares two timed events by
 * instant, and any pair that includes an all-day event by calendar day, then falls back to the
 * event's localized name. Each formatter picks a DateFormatUtil format based on which of start
 * time, start date and end time are set, and on the multi-day flag; the Event overloads just
 * unpack those fields. The date formatters return null when neither a start time nor a start date
 * is set.
 */
package elreno.util;

import android.content.Context;
import android.text.format.Time;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.events.Event;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewEventUtil {
    /**
     * Builds the comparator that sortEvents uses. It needs a Context only to resolve each event's
     * localized primaryName for the final tie-break.
     */
    private static Comparator<Event> getEventsSort(final Context context) {
        return (o1, o2) -> {
            // Null events sort before non-null ones: with o1 non-null and o2 null the result is 1,
            // so o1 goes after the null. Two nulls compare equal.
            if (o1 == null || o2 == null) {
                if (o1 != null) {
                    return 1;
                } else if (o2 != null) {
                    return -1;
                } else {
                    return 0;
                }
            }
            Time time1;
            // An exact start time wins. Otherwise startDate is used and the Time is flagged
            // allDay, which decides the branch below. The millisecond value is split into year,
            // month and day in the Time's default time zone.
            if (o1.startDateTime != null) {
                time1 = new Time();
                time1.set(o1.startDateTime.getTime());
            } else {
                time1 = new Time();
                time1.set(o1.startDate.getTime());
                time1.allDay = true;
            }
            Time time2;
            if (o2.startDateTime != null) {
                time2 = new Time();
                time2.set(o2.startDateTime.getTime());
            } else {
                time2 = new Time();
                time2.set(o2.startDate.getTime());
                time2.allDay = true;
            }
            // If either side is all-day, only year, month and monthDay are compared, so the time
            // of day of a timed event is ignored. On the same day a timed event sorts before an
            // all-day one: for an all-day o1 and an o2 at 09:00 on that day, the day fields tie
            // and the result is 1.
            if (time1.allDay || time2.allDay) {
                int result = Integer.compare(time1.year, time2.year);
                if (result != 0) {
                    return result;
                }
                result = Integer.compare(time1.month, time2.month);
                if (result != 0) {
                    return result;
                }
                result = Integer.compare(time1.monthDay, time2.monthDay);
                if (result != 0) {
                    return result;
                }
                if (time1.allDay && time2.allDay) {
                    // These are fine. Just fall through and do nothing.
                } else if (time1.allDay) {
                    return 1;
                } else if (time2.allDay) {
                    return -1;
                }
            } else {
                // Both events have exact times here, so Time.compare orders them by their full
                // date and time. Equal starts fall through to the name tie-break.
                int cResult = Time.compare(time1, time2);
                if (cResult != 0) {
                    return cResult;
                }
            }
            // Same start: order by lower-cased primary name.
            return LocalizedStringUtil.getString(context, o1.primaryName).toLowerCase(Locale.US)
                    .compareTo(LocalizedStringUtil.getString(context, o2.primaryName).toLowerCase(Locale.US));
        };
    }

    /**
     * True only when an end date is given and the current time is strictly after it. A null end
     * date gives false.
     */
    public static boolean isCurrentOrPastEvent(Date displayEndDate) {
        return displayEndDate != null && System.currentTimeMillis() > displayEndDate.getTime();
    }

    /**
     * With a start time the result is the long date and time. With only a start date it becomes
     * the long date, an en dash, then the localized event_tba text, because no time is known. With
     * neither it returns null.
     */
    public static String getEventLongDateTimeStringNoEndTime(final Context context, final Date startDateTime, final Date startDate) {
        if (startDateTime != null) {
            return DateFormatUtil.getLongDateTimeNormal(context, startDateTime);
        } else if (startDate != null) {
            return DateFormatUtil.getLongDate(context, startDate) + " \u2013 " +
                    LocalizedStringUtil.getStringResource(context, R.string.event_tba);
        }
        return null;
    }

    public static String getEventLongDateTimeString(final Context context, final Event event) {
        // Passes displayEndTime as the end, so the formatted range follows the display end, not
        // any other end field.
        return getEventLongDateTimeString(context, event.startDateTime, event.displayEndTime, event.startDate, event.multiDay);
    }

    /**
     * Returns a long date & time formatted string for an event.
     *
     * @param context current Android app context.
     * @param startDateTime the event beginning time.
     * @param endDateTime the event ending time.
     * @param startDate the event beginning date, used when there is no start time.
     * @param multiDay whether the event spans several days.
     */
    public static String getEventLongDateTimeString(final Context context, final Date startDateTime, final Date endDateTime, final Date startDate, final boolean multiDay) {
        // A range needs both a start time and an end. The multi-day flag chooses between a span
        // over several dates and a start-to-end time range on one date.
        if (startDateTime != null && endDateTime != null) {
            if (multiDay) {
                return DateFormatUtil.getLongDateTimeMultiday(context, startDateTime, endDateTime);
            }
            return DateFormatUtil.getLongDateTimeSameDay(context, startDateTime, endDateTime);
        } else if (startDate != null && endDateTime != null && multiDay) {
            // Without a start time, a multi-day event with an end is still shown as a range,
            // starting from its start date.
            return DateFormatUtil.getLongDateTimeMultiday(context, startDate, endDateTime);
        }
        // Every remaining case, such as a missing end or a single-day event with only a date,
        // drops the end and shows just the start.
        return getEventLongDateTimeStringNoEndTime(context, startDateTime, startDate);
    }

    /**
     * A short form for compact display. Multi-day events get a date-only range, and all others get
     * just the start date, so times never appear.
     */
    public static String getEventShortDateString(final Context context, final Date startDateTime, final Date displayEndDate, final Date startDate, final boolean multiDay) {
        if (startDateTime != null) {
            // A multi-day event whose end is null still gets only its short start date here.
            if (displayEndDate != null && multiDay) {
                return DateFormatUtil.getMediumDateTimeMultidayNoTime(context, startDateTime, displayEndDate);
            } else {
                return DateFormatUtil.getShortDate(context, startDateTime);
            }
        } else if (startDate != null) {
            if (multiDay) {
                // Unlike the timed branch above, displayEndDate is passed on even when it is null.
                return DateFormatUtil.getMediumDateTimeMultidayNoTime(context, startDate, displayEndDate);
            } else {
                return DateFormatUtil.getShortDate(context, startDate);
            }
        }

        return null;
    }

    public static String getEventMediumDateTimeString(final Context context, final Event event) {
        // Like the long overload, uses the event's displayEndTime as the end of the range.
        return getEventMediumDateTimeString(context, event.startDateTime, event.displayEndTime, event.startDate, event.multiDay);
    }

    /**
     * Returns a medium date & time formatted string for an event.
     *
     * @param context current Android app context.
     * @param startDateTime the event beginning time.
     * @param endDateTime the event ending time.
     * @param startDate the event beginning date, used when there is no start time.
     * @param multiDay whether the event spans several days.
     */
    public static String getEventMediumDateTimeString(final Context context, final Date startDateTime, final Date endDateTime,
                    final Date startDate, final boolean multiDay ) {
        // With a start time, the output is a multi-day range, a same-day time range, or the start
        // alone when there is no end.
        if (startDateTime != null ) {
            if ( endDateTime != null) {
                if (multiDay) {
                    return DateFormatUtil.getMediumDateTimeMultiday(context, startDateTime, endDateTime);
                }
                return DateFormatUtil.getMediumDateTimeSameDay(context, startDateTime, endDateTime);
            } else {
                return DateFormatUtil.getMediumDateTime(context, startDateTime);
            }
        } else if (startDate != null ) {
            if( multiDay ) {
                // An all-day multi-day event gets a date-only range. endDateTime may be null here
                // and is passed on as is.
                return DateFormatUtil.getMediumDateTimeMultidayNoTime(context, startDate, endDateTime);
            }
            // A single-day event with only a date reads as the medium date, an en dash, then the
            // localized TBA text.
            return DateFormatUtil.getMediumDate(context, startDate) + " \u2013 " +
                    LocalizedStringUtil.getStringResource(context, R.string.event_tba);
        }

        return null;
    }

    /**
     * Returns the formatted time of day, or the localized TBA text when no time is known; it never
     * returns null.
     */
    public static String getEventMediumTimeString(final Context context, final Date dateTime) {
        if (dateTime != null) {
            return DateFormatUtil.getTime(context, dateTime);
        } else {
            return LocalizedStringUtil.getStringResource(context, R.string.event_tba);
        }
    }

    /**
     * Sorts the given list in place and returns the same instance, so the list must be mutable.
     */
    public static List<Event> sortEvents(final Context context, final List<Event> events) {
        Collections.sort(events, getEventsSort(context));
        return events;
    }
}
