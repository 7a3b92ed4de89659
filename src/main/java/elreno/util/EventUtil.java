package elreno.util;

import android.content.Context;

import com.melrera.fan360.StatEvent;
import com.melrera.fan360.StatEventType;
import com.melrera.elreno.core.R;

import java.util.Date;
import java.util.Locale;

/**
 * Utilities for the event module.
 */
public final class EventUtil
{
    /**
     * One hour, 3,600,000 ms.
     */
    private static final int EVENT_START_TIME_OFFSET = 60 * 60 * 1000;
    /**
     * Two hours, 7,200,000 ms.
     */
    private static final int EVENT_END_TIME_OFFSET = 2 * 60 * 60 * 1000;

    private EventUtil()
    {

    }

    /**
     * Checks to see if a given event is current. This is slightly different than
     * "isCurrentOrPastEvent(StatEvent)" because this one will return false for events that ended
     * more than two hours ago.
     *
     * @param event The event to check.
     * @return True, if the event is current otherwise false.
     */
    public static boolean isCurrent(StatEvent event)
    {
        // Sporting events are current from start; others from one hour before displayStartTime.
        // Both stay current until two hours after endTime. With a null endTime an event stays
        // current indefinitely once it counts as started.
        if (isCurrentOrPastEvent(event))
        {
            long currentTime = System.currentTimeMillis();

            // An event is considered to be current if it is currently in progress,
            // is about to be in progress, or is up to two hours in the past.
            return event.endTime == null
                   || currentTime < event.endTime.getTime() + EVENT_END_TIME_OFFSET;
        }

        return false;
    }

    /**
     * Checks a given event to see if it is current or was in the past.
     *
     * @param event The event to check.
     * @return True, if the event is current or in the past.
     */
    public static boolean isCurrentOrPastEvent(StatEvent event)
    {
        // A null event or unknown start time is never current or past.
        if (event == null || event.displayStartTime == null)
        {
            return false;
        }

        long currentTime = System.currentTimeMillis();

        // A sporting event is not considered to be current until it actually starts.
        if (event.eventType == StatEventType.SPORTING)
        {
            return currentTime > event.displayStartTime.getTime();
        }
        else
        {
            // An event is currently considered to be current if the current
            // time is later than the event time minus the event start offset.
            return currentTime > event.displayStartTime.getTime() - EVENT_START_TIME_OFFSET;
        }
    }

    /**
     * Gets the time string in the following format: hh:mm:ss, where hh represents the number or
     * hours.
     *
     * @param time The time in seconds.
     * @return A formatted string representing the time.
     */
    public static String getTimeString(int time)
    {
        // Input is in seconds. 3725 gives "1:02:05", and 125 gives "2:05" because hours are
        // dropped when zero.
        int hours = (int) Math.floor(time / 3600f);
        int minutes = (int) Math.floor((time - hours * 3600) / 60f);
        int seconds = time - hours * 3600 - minutes * 60;

        if (hours > 0)
        {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        else
        {
            return String.format(Locale.US, "%d:%02d", minutes, seconds);
        }
    }


    public static String getLongTimeString(int time)
    {
        return getLongTimeString(time, false);
    }

    public static String getLongTimeString(int time, boolean includeSeconds)
    {
        // Without seconds, leftover seconds round minutes up. 3725 gives "1 h and 3 min", 3599
        // carries over to "1 h and 0 min", 45 gives "1 min", and 0 gives "". With seconds, 3725
        // gives "1 h , 2 min , and 5 sec ".
        int hours = (int) Math.floor(time / 3600);
        int minutes = (int) Math.floor((time - hours * 3600) / 60);
        int seconds = (int) (time - hours * 3600 - minutes * 60);

        if (!includeSeconds && seconds > 0)
        {
            minutes++;
            if (minutes == 60)
            {
                minutes = 0;
                hours++;
            }
        }

        StringBuilder text = new StringBuilder();
        if (hours > 0)
        {
            text.append(hours);
            text.append(' ');
            text.append('h');
            if (includeSeconds)
            {
                text.append(' ');
                text.append(',');
                text.append(' ');
            }
            else
            {
                text.append(" and ");
            }
        }

        if (minutes > 0 || hours > 0)
        {
            text.append(minutes);
            text.append(" min");
            if (includeSeconds)
            {
                text.append(" , and ");
            }
        }

        if (includeSeconds)
        {
            text.append(seconds);
            text.append(" sec ");
        }

        return text.toString();
    }

    /**
     * Method that determines if the event passed in is current or in the future. Takes into account the date
     * of the event that is passed in.
     */
    public static boolean isCurrentOrFutureEvent(StatEvent event)
    {
        // Future means displayStartTime is after now. For a null displayStartTime only isCurrent
        // decides.
        if (isCurrent(event) ||
                (event.displayStartTime != null && event.displayStartTime.after(new Date())))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static String getFullTime(Context context, StatEvent statEvent)
    {
        // A null start shows the localized TBA string instead of a time.
        return statEvent.displayStartTime != null ? DateFormatUtil.getTime(context, statEvent.displayStartTime) : context.getResources().getString(R.string.event_tba);
    }
}
