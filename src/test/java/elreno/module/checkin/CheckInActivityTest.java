/*
 * Robolectric tests of venue check-in. checkInFrom signs up a member, feeds one GPS fix through
 * the shadow location manager and taps Check in on the Match day tab. The fused location and
 * settings clients are replaced by PlayLocationShadows for the whole class. A fix about three
 * kilometres north of the venue is refused with a toast, and the check-in screen is left. A fix at
 * the venue shows a success toast and an auto check-in dialog, whose positive button opts in and
 * opens the journal, where one check-in is counted.
 */
package elreno.module.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;

import androidx.appcompat.app.AlertDialog;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.OptInChannelTypeCode;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elreno.manager.AccountManager;
import elreno.module.checkin.journal.JournalPageActivity;
import elreno.testing.AppTask;
import elreno.testing.PlayLocationShadows;
import elreno.testing.TestBackend;
import elreno.testing.Views;

/**
 * The tall 2000dp screen keeps page and journal rows laid out, so text searches find every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayLocationShadows.Fused.class, PlayLocationShadows.Settings.class}, qualifiers = "h2000dp")
public class CheckInActivityTest {

    /** A new member at the given latitude, on the venue's meridian, taps Check in on the Match day page. */
    private static AppTask checkInFrom(double latitude) {
        Context context = AppTask.returningUser();
        TestBackend.signUp(context);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        // Longitude is the same for every call; the tests vary only latitude.
        location.setLongitude(-93.1002);
        // Ten-metre accuracy and the current time give a precise, recent fix.
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the shadow location manager as its latest location.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

        AppTask task = AppTask.launch();
        task.tapInTab("Match day", "Check in");
        return task;
    }

    @Test
    public void fanThreeKilometresFromTheVenueIsRefused() {
        // 45.0282 lies 0.027 degrees of latitude, about 3 km, north of the at-venue fix of
        // 45.0012.
        AppTask task = checkInFrom(45.0282);
        // settle runs inside the poll because the refusal follows asynchronous location and
        // backend steps.
        TestBackend.await(() -> {
            task.settle();
            return "Check-in is only possible at Comet Park".equals(ShadowToast.getTextOfLatestToast());
        });
        // The check-in screen was opened, is no longer on top, and no journal was opened.
        assertTrue(task.screens.contains(CheckInActivity.class.getSimpleName()));
        assertFalse(task.top() instanceof CheckInActivity);
        assertFalse(task.screens.contains(JournalPageActivity.class.getSimpleName()));
    }

    @Test
    public void fanAtTheVenueChecksInOptsInToAutoCheckInAndSeesTheJournalStats() {
        AppTask task = checkInFrom(45.0012);
        Context context = RuntimeEnvironment.getApplication();
        task.waitFor(CheckInActivity.class);
        TestBackend.await(() -> {
            task.settle();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        // The success toast shows before the opt-in dialog is answered.
        assertEquals(context.getString(R.string.location_event_checkin_success), ShadowToast.getTextOfLatestToast());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        JournalPageActivity page = task.waitFor(JournalPageActivity.class);
        assertTrue(AccountManager.getInstance().getAccount().getOptInByType(OptInChannelTypeCode.AUTO_CHECKIN).optInValue.key.getBoolean());
        TestBackend.await(() -> Views.find(page.findViewById(R.id.recyclerView), "Check-ins") != null);
        List<String> shown = Views.texts(page.findViewById(R.id.recyclerView));
        // The count is read from the row that follows the Check-ins label.
        assertEquals("1", shown.get(shown.indexOf("Check-ins") + 1));
        assertTrue(shown.contains("Comet Park"));
    }
}
