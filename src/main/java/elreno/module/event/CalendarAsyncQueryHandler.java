package elreno.module.event;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.BaseScheduleEntryDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.EventDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.StatEventCardDescriptor;
import com.melrera.elreno.fan360.events.EventCalendarImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import elreno.module.main.ElrenoLogger;
import elreno.util.PermissionsUtil;

/**
 * Reads the device calendars the app may write to and adds events to one of them, off the main
 * thread. Results come back on the thread that called, which must be the main thread.
 */
public class CalendarAsyncQueryHandler extends AsyncQueryHandler {

    /**
     * calendarNameToId is null when there is no calendar the app may write to.
     */
    public interface OnEditableCalendarsListener {
        void onEditableCalendars(Map<String, Long> calendarNameToId);
    }

    private static final int TOKEN_QUERY_CALENDARS = 1;
    private static final int TOKEN_INSERT_EVENT = 2;

    private static final String[] CALENDAR_PROJECTION = {
            Calendars._ID,
            Calendars.CALENDAR_DISPLAY_NAME,
            Calendars.ACCOUNT_NAME
    };
    private static final String EDITABLE_CALENDARS_SELECTION =
            Calendars.CALENDAR_ACCESS_LEVEL + " >= ? AND " + Calendars.VISIBLE + " = ?";

    private final Context mContext;
    private OnEditableCalendarsListener mListener;
    private int mPendingInserts;
    private int mFailedInserts;

    private CalendarAsyncQueryHandler(Context context) {
        super(context.getContentResolver());
        // Results may arrive after the screen is gone; only the application context is kept.
        mContext = context.getApplicationContext();
    }

    /**
     * Without the calendar permissions, asks for them (request code
     * PermissionsUtil.CALENDAR_REQUEST_CODE, answered in the activity's
     * onRequestPermissionsResult) and queries nothing.
     */
    public static void queryEditableCalendars(Activity activity, OnEditableCalendarsListener listener) {
        if (!PermissionsUtil.checkCalendarPermissionsAndShowError(activity, false)) {
            PermissionsUtil.showCalendarPermissionsRequest(activity);
            return;
        }

        CalendarAsyncQueryHandler handler = new CalendarAsyncQueryHandler(activity);
        handler.mListener = listener;
        handler.startQuery(TOKEN_QUERY_CALENDARS, null, Calendars.CONTENT_URI, CALENDAR_PROJECTION,
                EDITABLE_CALENDARS_SELECTION,
                new String[]{String.valueOf(Calendars.CAL_ACCESS_CONTRIBUTOR), "1"},
                Calendars.CALENDAR_DISPLAY_NAME);
    }

    public static void addUpcomingEventToCalendar(Activity activity, EventCalendarImpl event, Long calendarId) {
        addToCalendar(activity, Collections.singletonList(toValues(event, null, calendarId)));
    }

    /**
     * Entries without any start are left out.
     */
    public static void addUpcomingScheduleToCalendar(Context context, List<BaseScheduleEntryDescriptor> events, Long calendarId) {
        List<ContentValues> rows = new ArrayList<>();
        for (BaseScheduleEntryDescriptor entry : events) {
            // The entry is read through a card holding its name and dates, so schedule rows get
            // the same calendar times as the event detail.
            StatEventCardDescriptor card = new StatEventCardDescriptor();
            card.description = entry.name;
            card.date = entry.date;
            String location = entry instanceof EventDescriptor ? ((EventDescriptor) entry).location : null;
            rows.add(toValues(new EventCalendarImpl(context, card), location, calendarId));
        }
        addToCalendar(context, rows);
    }

    private static void addToCalendar(Context context, List<ContentValues> values) {
        List<ContentValues> rows = new ArrayList<>(values);
        rows.removeAll(Collections.singleton(null));
        if (rows.isEmpty()) {
            ElrenoLogger.showPrettyError(context, R.string.event_nothing_to_add_to_calendar);
            return;
        }

        CalendarAsyncQueryHandler handler = new CalendarAsyncQueryHandler(context);
        handler.mPendingInserts = rows.size();
        for (ContentValues row : rows) {
            handler.startInsert(TOKEN_INSERT_EVENT, null, Events.CONTENT_URI, row);
        }
    }

    /**
     * Null when there is no calendar or the event has no start.
     */
    private static ContentValues toValues(EventCalendarImpl event, String location, Long calendarId) {
        if (calendarId == null || event == null || !event.hasStart()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.TITLE, event.getTitle());
        values.put(Events.DTSTART, event.getStartMillis());
        values.put(Events.DTEND, event.getEndMillis());
        values.put(Events.ALL_DAY, event.isAllDay() ? 1 : 0);
        values.put(Events.EVENT_TIMEZONE, event.getTimeZone());
        if (!TextUtils.isEmpty(location)) {
            values.put(Events.EVENT_LOCATION, location);
        }
        return values;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        Map<String, Long> calendarNameToId = new LinkedHashMap<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String name = cursor.getString(1);
                    String account = cursor.getString(2);
                    if (TextUtils.isEmpty(name)) {
                        name = account;
                    }
                    // Calendars of different accounts may share a name; the account tells them
                    // apart.
                    if (calendarNameToId.containsKey(name)) {
                        name = mContext.getString(R.string.event_calendar_name_with_account, name, account);
                    }
                    calendarNameToId.put(name, id);
                }
            } finally {
                cursor.close();
            }
        }

        if (mListener != null) {
            mListener.onEditableCalendars(calendarNameToId.isEmpty() ? null : calendarNameToId);
        }
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        if (uri == null) {
            mFailedInserts++;
        }
        // One message for the whole batch, once the last insert is done.
        if (--mPendingInserts == 0) {
            if (mFailedInserts == 0) {
                ElrenoLogger.showSuccess(mContext, R.string.event_added_to_calendar);
            } else {
                ElrenoLogger.showPrettyError(mContext, R.string.event_add_to_calendar_failed);
            }
        }
    }
}
