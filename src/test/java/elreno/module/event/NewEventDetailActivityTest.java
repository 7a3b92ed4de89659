/*
 * Robolectric test of the event detail screen for event ev-4. It waits for the favourite and
 * add-to-calendar menu items and toggles the favourite twice, reading the event's favourited flag
 * fresh from the backend each time, then checks that the result intent reports ev-4 as not
 * favourited. It then adds the event to the device calendar: permission is requested, granted and
 * fed back, and the one calendar is picked from a dialog. DeviceCalendar is registered under the
 * calendar authority, so the app's calendar queries and inserts reach it and the inserted row can
 * be checked.
 */
package elreno.module.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;

import com.melrera.elreno.core.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elreno.ElrenoConfig;
import elreno.service.CacheControl;
import elreno.service.retrofit.RetrofitEventService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.testing.TestBackend;
import elreno.util.ElrenoNavigator;

@RunWith(RobolectricTestRunner.class)
public class NewEventDetailActivityTest {

    /** The device's calendar: one writable calendar, inserted events kept. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Inserted rows in insertion order; the list is static, and onCreate clears it, so each
         * test that creates the provider starts empty.
         */
        static final List<ContentValues> EVENTS = new ArrayList<>();

        @Override public boolean onCreate() { EVENTS.clear(); return true; }
        /**
         * Every query gets the same single row, whatever its uri or selection: id 7, display name
         * and account name. addRow throws when the projection does not have exactly three columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7L, "Personal", "ada@example.com"});
            return cursor;
        }
        /**
         * Each insert appends its values and returns the uri with the 1-based position as id, so
         * the first event gets id 1.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            EVENTS.add(values);
            return ContentUris.withAppendedId(uri, EVENTS.size());
        }
        /**
         * Type lookups, deletes and updates are not modelled; they return null or zero.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Reads ev-4's favourite flag for the configured organization, forcing a refresh so a cached
     * detail cannot hide the change.
     */
    static boolean favouritedAtBackend(Context context) throws Exception {
        return RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitEventService.class)
                .getDetailsForEvent(ElrenoConfig.organizationMnemonic(), "ev-4", CacheControl.FORCE_REFRESH).execute()
                .body().heroDescriptor.favorited;
    }

    @Test
    public void detailLoadsFavouritesUnfavouritesAndAddsToCalendarAfterPermission() throws Exception {
        Context context = TestBackend.connect();
        TestBackend.signUpWithAccount(context);
        // Registering under CalendarContract.AUTHORITY routes the app's calendar resolver calls to
        // DeviceCalendar.
        Robolectric.buildContentProvider(DeviceCalendar.class).create(CalendarContract.AUTHORITY);

        NewEventDetailActivity activity = Robolectric.buildActivity(NewEventDetailActivity.class,
                ElrenoNavigator.generateInternalNavigationIntent(context, "elreno-internal://eventdetail?eventId=ev-4")).setup().get();
        Menu menu = activity.getToolbar().getMenu();
        // The menu items appear only once the event detail has loaded.
        TestBackend.await(() -> menu.findItem(R.id.action_favorite) != null && menu.findItem(R.id.action_favorite).isVisible());
        assertTrue(menu.findItem(R.id.action_add_calendar).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        // favouritedAtBackend throws checked exceptions, which the lambda turns into an
        // AssertionError.
        TestBackend.await(() -> { try { return favouritedAtBackend(context); } catch (Exception e) { throw new AssertionError(e); } });
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        TestBackend.await(() -> { try { return !favouritedAtBackend(context); } catch (Exception e) { throw new AssertionError(e); } });
        // The default is true, so a missing extra fails the check instead of passing.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra(NewScheduleActivity.FAVORITES_KEY, true));
        assertEquals("ev-4", shadowOf(activity).getResultIntent().getStringExtra(NewEventDetailActivity.EVENT_ID));

        shadowOf(activity).clickMenuItem(R.id.action_add_calendar);
        // Tapping add-to-calendar only requests the permission; nothing has been written yet.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(List.of(asked).contains(Manifest.permission.WRITE_CALENDAR));
        // Granting on the shadow application first lets the permission checks made after the
        // callback pass; the callback then gets the same request code and permissions.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker lists the display name from DeviceCalendar's single row.
        assertEquals("Personal", picker.getListView().getAdapter().getItem(0));
        // Item 0 is clicked without a view, as only its position matters here.
        picker.getListView().performItemClick(null, 0, 0);
        TestBackend.await(() -> DeviceCalendar.EVENTS.size() == 1);
        // Calendar id 7 comes from the picked row, and the title from the event's details.
        assertEquals(7L, (long) DeviceCalendar.EVENTS.get(0).getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals("League match", DeviceCalendar.EVENTS.get(0).getAsString(CalendarContract.Events.TITLE));
        TestBackend.await(() -> context.getString(R.string.event_added_to_calendar).equals(ShadowToast.getTextOfLatestToast()));
    }
}
