package com.melrera.elreno.fan360.events;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.melrera.elreno.fan360.config.viewDescriptor.StatEventCardDescriptor;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import elreno.util.LocalizedStringUtil;

/**
 * The calendar entry for an event card: its localized description as plain text for the title,
 * and its dates. An event known only by its day (startDate) becomes an all-day entry; otherwise
 * the entry runs from startDateTime to endDateTime, or for DEFAULT_DURATION_MILLIS when the end is
 * not known. Times follow the Calendar provider: all-day entries run from midnight UTC of their
 * first day to midnight UTC after their last day.
 */
public class EventCalendarImpl {

    public static final long DEFAULT_DURATION_MILLIS = TimeUnit.HOURS.toMillis(3);

    private static final String UTC = "UTC";

    private final String mTitle;

    private final Date mStart;

    private final Date mEnd;

    private final boolean mAllDay;

    /**
     * The strings are resolved here, so the context is not kept.
     */
    public EventCalendarImpl(Context context, StatEventCardDescriptor descriptor) {
        String title = null;
        Date start = null;
        Date end = null;
        boolean allDay = false;
        if (descriptor != null) {
            if (descriptor.description != null) {
                String text = LocalizedStringUtil.getString(context, descriptor.description);
                if (!TextUtils.isEmpty(text)) {
                    // The description is HTML on the card; the calendar gets its text only.
                    title = Html.fromHtml(text).toString().trim();
                }
            }
            if (descriptor.date != null) {
                if (descriptor.date.startDateTime != null) {
                    start = descriptor.date.startDateTime;
                } else if (descriptor.date.startDate != null) {
                    start = descriptor.date.startDate;
                    allDay = true;
                }
                end = descriptor.date.endDateTime;
            }
        }
        mTitle = title;
        mStart = start;
        mEnd = end != null && start != null && end.after(start) ? end : null;
        mAllDay = allDay;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * False when the card has no date; such an event cannot be added.
     */
    public boolean hasStart() {
        return mStart != null;
    }

    public boolean isAllDay() {
        return mAllDay;
    }

    /**
     * Start in epoch milliseconds; for an all-day entry, midnight UTC of its day (startDate is
     * already a UTC midnight). Only valid when hasStart() is true.
     */
    public long getStartMillis() {
        return mAllDay ? utcMidnight(mStart) : mStart.getTime();
    }

    /**
     * End in epoch milliseconds. An all-day entry ends at midnight UTC after the local day of
     * endDateTime, or one day after its start. A timed entry ends at endDateTime, or
     * DEFAULT_DURATION_MILLIS after its start. Only valid when hasStart() is true.
     */
    public long getEndMillis() {
        if (mAllDay) {
            if (mEnd != null) {
                Calendar local = Calendar.getInstance();
                local.setTime(mEnd);
                Calendar utc = Calendar.getInstance(TimeZone.getTimeZone(UTC));
                utc.clear();
                utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
                return utc.getTimeInMillis() + TimeUnit.DAYS.toMillis(1);
            }
            return getStartMillis() + TimeUnit.DAYS.toMillis(1);
        }
        return mEnd != null ? mEnd.getTime() : mStart.getTime() + DEFAULT_DURATION_MILLIS;
    }

    /**
     * The time zone id to store with the entry: UTC for all-day entries, as the Calendar provider
     * requires, otherwise the device's.
     */
    public String getTimeZone() {
        return mAllDay ? UTC : TimeZone.getDefault().getID();
    }

    private static long utcMidnight(Date date) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone(UTC));
        utc.setTime(date);
        utc.set(Calendar.HOUR_OF_DAY, 0);
        utc.set(Calendar.MINUTE, 0);
        utc.set(Calendar.SECOND, 0);
        utc.set(Calendar.MILLISECOND, 0);
        return utc.getTimeInMillis();
    }
}
