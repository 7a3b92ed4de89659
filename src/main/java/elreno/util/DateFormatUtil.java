package elreno.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * Static helpers only. Methods that call getTime() throw on a null Date, while
 * formatDateTime-based ones return "".
 */
public final class DateFormatUtil
{
    private DateFormatUtil()
    {
    }

    /**
     * Gets the date/time format long format (normal), with weekday, abbreviated month and time.
     *
     * @param dateTime  the date time.
     * @return the formatted date/time string.
     */
    public static String getLongDateTimeNormal(Context context, Date dateTime)
    {
        // Uses the device time zone and locale. FORMAT_SHOW_YEAR is not set, so DateUtils decides
        // whether the year appears.
        return DateUtils.formatDateTime(context,
                                        dateTime.getTime(),
                                        DateUtils.FORMAT_ABBREV_MONTH
                                        | DateUtils.FORMAT_ABBREV_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_WEEKDAY
                                        | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Gets the date/time long format multiday format, with weekday and abbreviated month.
     *
     * @param startTime the start time.
     * @param endTime   the end time.
     * @return the formatted date/time string.
     */
    public static String getLongDateTimeMultiday(Context context, Date startTime, Date endTime)
    {
        // No time flag, so only dates are shown. formatDateRange collapses shared parts, e.g. "Jan
        // 14 - 25" rather than repeating the month.
        return DateUtils.formatDateRange(context,
                                         startTime.getTime(),
                                         endTime.getTime(),
                                         DateUtils.FORMAT_ABBREV_MONTH
                                         | DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    /**
     * Gets the date/time same day date/time (long), with weekday, abbreviated month and time.
     *
     * @param startTime the start time.
     * @param endTime   the end time.
     * @return the formatted date/time string.
     */
    public static String getLongDateTimeSameDay(Context context, Date startTime, Date endTime)
    {
        // Meant for a start and end on the same day, so the date is printed once with both times.
        return DateUtils.formatDateRange(context,
                                         startTime.getTime(),
                                         endTime.getTime(),
                                         DateUtils.FORMAT_ABBREV_MONTH
                                         | DateUtils.FORMAT_SHOW_DATE
                                         | DateUtils.FORMAT_SHOW_WEEKDAY
                                         | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Gets the date using the medium format, with abbreviated month.
     *
     * @param date  the date.
     *
     * @return the formatted date.
     */
    public static String getMediumDate(Context context, Date date)
    {
        return DateUtils.formatDateTime(context,
                                        date.getTime(),
                                        DateUtils.FORMAT_ABBREV_MONTH
                                        | DateUtils.FORMAT_SHOW_DATE);
    }

    /**
     * Gets the date using the long format, with weekday and abbreviated month.
     *
     * @param date  the date.
     *
     * @return the formatted date.
     */
    public static String getLongDate(Context context, Date date)
    {
        return DateUtils.formatDateTime(context,
                    date.getTime(),
                    DateUtils.FORMAT_ABBREV_MONTH
                    | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    /**
     * Gets the date using the full format, with weekday.
     *
     * @param date  the date.
     *
     * @return the formatted date.
     */
    public static String getFullDate(Context context, Date date)
    {
        return DateUtils.formatDateTime(context,
                                        date.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    /**
     * Gets abbreviated date format.
     *
     * @param context the context.
     * @param date    the date.
     * @return the formatted date.
     */
    public static String getShortDate(Context context, Date date)
    {
        return DateUtils.formatDateTime(context,
                date.getTime(),
                DateUtils.FORMAT_ABBREV_MONTH
                        | DateUtils.FORMAT_SHOW_DATE);
    }

    /**
     * Gets the medium format date/time (medium), with abbreviated month and time.
     *
     * @param dateTime  the date time.
     * @return the formatted date/time string.
     */
    public static String getMediumDateTime(Context context, Date dateTime)
    {
        return DateUtils.formatDateTime(context,
                        dateTime.getTime(),
                        DateUtils.FORMAT_ABBREV_MONTH
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Gets the date/time medium format same day date/time (medium), with abbreviated month and time.
     *
     * @param startTime the start time.
     * @param endTime   the end time.
     * @return the formatted date/time string.
     */
    public static String getMediumDateTimeSameDay(Context context, Date startTime, Date endTime)
    {
        // Same as getLongDateTimeSameDay but without the weekday.
        return DateUtils.formatDateRange(context,
                                         startTime.getTime(),
                                         endTime.getTime(),
                                         DateUtils.FORMAT_ABBREV_MONTH
                                         | DateUtils.FORMAT_SHOW_DATE
                                         | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Gets the medium format multi-day date/time. Example:
     * <p/>
     * <code>Jan 14, 2:15 PM - 15, 3:15 PM</code>
     *
     * @param startTime the start date time.
     * @param endTime   the end date time.
     * @return the formatted date/time string.
     */
    public static String getMediumDateTimeMultiday(Context context, Date startTime, Date endTime)
    {
        // FORMAT_SHOW_DATE is omitted here, but the range spans days, so the dates still appear as
        // in the example.
        return DateUtils.formatDateRange(context,
                                         startTime.getTime(),
                                         endTime.getTime(),
                                         DateUtils.FORMAT_ABBREV_MONTH
                                         | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Gets the medium format multi-day date/time without time. Example:
     * <p/>
     * <code>Jan 14 - 25</code>
     *
     * @param startTime the start date time.
     * @param endTime   the end date time.
     * @return the formatted date/time string.
     */
    public static String getMediumDateTimeMultidayNoTime(Context context, Date startTime, Date endTime)
    {
        return DateUtils.formatDateRange(context,
                                         startTime.getTime(),
                                         endTime.getTime(),
                                         DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Gets the birth date. Example:
     * <p/>
     * <code>Jan 14, 1979</code>
     *
     * @param birthDate the birth date.
     * @return the birth date, formatted in UTC time, in the following format: Jan 14, 1979"
     */
    public static String getBirthDate(Context context, Date birthDate)
    {
       // Formatted in UTC rather than the device zone, so the UTC calendar day of the instant is
       // shown. For example, 1979-01-14T00:00Z prints "Jan 14, 1979" even on a device at UTC-5.
       // Equal start and end give a single date. A fresh Formatter is used because a Formatter
       // keeps appending to its StringBuilder.
       return DateUtils.formatDateRange(context,
                                        new Formatter(new StringBuilder(50), Locale.getDefault()),
                                        birthDate.getTime(),
                                        birthDate.getTime(),
                                        DateUtils.FORMAT_ABBREV_MONTH
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_YEAR,
                                        "UTC").toString();
    }

    /**
     * Gets the time. Example:
     * <p/>
     * <code>7:10PM</code>
     *
     * @param startTime the date time.
     * @return the time.
     */
    public static String getTime(Context context, Date startTime)
    {
        return DateUtils.formatDateTime(context,
                                        startTime.getTime(),
                                        DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * This method formats the date and the time with seconds Ex: "05/31/2015 04:50:35"
     *
     * @param startTime the start time
     * @return the formatted date and time string
     */
    public static String getNumericFullTimeWithSeconds(Context context, Date startTime)
    {
        // The date uses the user's short date format. The time pattern follows the 24-hour
        // setting, and "hh" has no AM/PM marker, so 16:50:35 prints as 04:50:35 on a 12-hour
        // device.
        return DateFormat.getDateFormat(context).format(startTime) + " " +
               formatDateTime(context,
                              DateFormat.is24HourFormat(context) ? "HH:mm:ss" : "hh:mm:ss",
                              startTime);
    }

    /**
     * Get numeric date. Ex: "11/9/2012"
     *
     * @param startTime the date.
     * @return numeric date
     */
    public static String getNumericDate(Context context, Date startTime)
    {
        return DateUtils.formatDateTime(context,
                                        startTime.getTime(),
                                        DateUtils.FORMAT_NUMERIC_DATE
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * Get numeric date and time.
     *
     * @param startTime the date time.
     * @return numeric date and time
     */
    public static String getNumericDateTime(Context context, Date startTime)
    {
        // Two separate calls joined by one space. The date always includes the year.
        return getNumericDate(context, startTime) + " " + getTime(context, startTime);
    }

    /**
     * Get Scores date. Ex: "Tue. Aug 14"
     *
     * @param startTime the date.
     * @return proper scores date.
     */
    public static String getScoresDate(Context context, Date startTime)
    {
        // The dot after the weekday is a literal in the pattern.
        return formatDateTime(context, "EEE. MMM d", startTime);
    }

    /**
     * Get the short timezone name. Ex: MDT
     *
     * @param startTime the date.
     * @return timezone name
     */
    public static String getTimeZone(Context context, Date startTime)
    {
        // SimpleDateFormat uses the device default zone, so this names that zone at the given
        // instant, which covers daylight time.
        return formatDateTime(context, "z", startTime);
    }

    /**
     * Returns "" for an empty pattern or null date instead of throwing. The locale comes from the
     * resources' configuration, not Locale.getDefault(). A new SimpleDateFormat is made each call
     * because instances are not thread-safe.
     */
    private static String formatDateTime(Context context, String format, Date startTime)
    {
        if(TextUtils.isEmpty(format) || startTime == null)
        {
            return "";
        }

        Resources res = context.getResources();
        Locale locale = res.getConfiguration().locale;
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        sdf.applyPattern(format);
        return sdf.format(startTime);

    }

    public static String getDayFull(Context context, Date startTime)
    {
        return formatDateTime(context, "EEEE", startTime);
    }

    public static String getYear(Context context, Date startTime)
    {
        return formatDateTime(context, "yyyy", startTime);
    }

    /**
     * "d" has no leading zero, e.g. "5", not "05".
     */
    public static String getDayNumber(Context context, Date startTime)
    {
        return formatDateTime(context, "d", startTime);
    }

    public static String getMonthAbbrev(Context context, Date startTime)
    {
        return formatDateTime(context, "MMM", startTime);
    }
}
