/*
 * Exercises the profile form reached from Settings against the test backend. Saving a first name
 * updates the account in AccountManager and, after a tap to refresh, the Me tab. Mobile and postal
 * code are read back when the form is opened again, and a second save replaces the phone rather
 * than adding one. Changing the e-mail first asks for the password in one dialog, then validates
 * and stores the address from a second dialog. openProfile and reopenProfile walk the navigation a
 * member would, and editText finds the input of dialogs whose field is not looked up by id.
 */
package elreno.module.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Username;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elreno.manager.AccountManager;
import elreno.module.main.HomeTabActivity;
import elreno.module.main.HomeTabActivityTest;
import elreno.testing.AppTask;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /** The profile form as the member opens it: Settings, then Edit profile. */
    public static ProfileActivity openProfile(AppTask task) {
        // Relies on SettingsActivityTest.openSettings, so the task must already be signed in at
        // home. Waiting for the activity and then settling hands callers a form whose fields are
        // already filled.
        SettingsActivityTest.openSettings(task).findViewById(R.id.editProfileLink).performClick();
        ProfileActivity profile = task.waitFor(ProfileActivity.class);
        task.settle();
        return profile;
    }

    /** Back from the form to Settings, then Edit profile again. */
    private static ProfileActivity reopenProfile(AppTask task) {
        // Assumes the form is on top with Settings under it: back returns to Settings, whose link
        // starts a fresh form that loads the account again.
        task.back();
        task.top().findViewById(R.id.editProfileLink).performClick();
        ProfileActivity profile = task.waitFor(ProfileActivity.class);
        task.settle();
        return profile;
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * holds none. It is used on dialog decor views whose field has no known id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void profileEditIsSavedAndTheProfileTabShowsIt() {
        AppTask task = SettingsActivityTest.signedInAtHome();
        ProfileActivity profile = openProfile(task);
        ((EditText) profile.findViewById(R.id.profileFirstName)).setText("Grace");
        profile.findViewById(R.id.profileSaveButton).performClick();
        task.settleNetwork();
        // The saved toast confirms the request finished, and the account singleton already holds
        // the new given name.
        assertEquals(profile.getString(R.string.profile_form_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("Grace", AccountManager.getInstance().getAccount().givenName);

        // Two backs: from the form to Settings, then from Settings to home.
        task.back();
        task.back();
        HomeTabActivity home = task.waitFor(HomeTabActivity.class);
        ViewGroup bar = home.findViewById(R.id.homeTabBar);
        // Clicks the tab whose label is exactly Me; the loop checks every tab instead of stopping
        // at the first match.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if ("Me".contentEquals(((TextView) bar.getChildAt(i).findViewById(R.id.homeTabName)).getText())) {
                bar.getChildAt(i).performClick();
            }
        }
        task.settleNetwork();
        // the Me page shown before the edit stays, and offers the changed page by "tap to refresh"
        HomeTabActivityTest.shownTab(home).getView().findViewById(R.id.tapRefreshButton).performClick();
        task.settle();
        // The name shown joins the new first name to the surname the signed-up account already
        // had.
        assertTrue(SettingsActivityTest.withText(home.findViewById(R.id.homeViewPager), "Grace Fan") != null);
    }

    @Test
    public void mobileAndPostalCodeAreReadBackAndReplacedOnTheNextSave() {
        AppTask task = SettingsActivityTest.signedInAtHome();
        ProfileActivity profile = openProfile(task);
        ((EditText) profile.findViewById(R.id.profileMobile)).setText("5550001111");
        ((EditText) profile.findViewById(R.id.profilePostalCode)).setText("90210");
        profile.findViewById(R.id.profileSaveButton).performClick();
        task.settleNetwork();

        // Reopening shows the values came back from the saved account, not from fields left in
        // memory.
        profile = reopenProfile(task);
        assertEquals("5550001111", ((EditText) profile.findViewById(R.id.profileMobile)).getText().toString());
        assertEquals("90210", ((EditText) profile.findViewById(R.id.profilePostalCode)).getText().toString());

        ((EditText) profile.findViewById(R.id.profileMobile)).setText("5550002222");
        profile.findViewById(R.id.profileSaveButton).performClick();
        task.settleNetwork();
        // Only the mobile changed. The account still has exactly one phone, and it is the new
        // number, so the save replaced the entry instead of appending a second one.
        assertEquals(1, AccountManager.getInstance().getAccount().phones.size());
        assertEquals("5550002222", AccountManager.getInstance().getAccount().getPreferredPhone().number);
    }

    @Test
    public void emailChangeAfterReenteringThePassword() {
        AppTask task = SettingsActivityTest.signedInAtHome();
        ProfileActivity profile = openProfile(task);
        // Changing the e-mail first opens a password dialog.
        profile.findViewById(R.id.profileChangeEmail).performClick();
        task.settle();
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        // A wrong password gives the bad-login toast, and the same dialog and field are used for
        // the retry.
        editText(password.getWindow().getDecorView()).setText("Wrong123");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        task.settleNetwork();
        assertEquals(profile.getString(R.string.profile_bad_login), ShadowToast.getTextOfLatestToast());

        editText(password.getWindow().getDecorView()).setText("Secret123");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        task.settleNetwork();
        // The correct password closes this dialog and opens the address dialog, which becomes the
        // latest one.
        assertFalse(password.isShowing());

        AlertDialog email = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = editText(email.getWindow().getDecorView());
        field.setText("grace@example");
        email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Validation runs on the button press itself, with no network settle, and puts the
        // invalid-email error on the field. The same field and button are used again below.
        assertEquals(profile.getString(R.string.profile_invalid_email), field.getError().toString());

        // The random UUID makes each run use an address no earlier run added.
        String address = "grace-" + UUID.randomUUID() + "@example.com";
        field.setText(address);
        email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        task.settleNetwork();
        assertFalse(email.isShowing());
        assertEquals(address, ((TextView) profile.findViewById(R.id.profileEmail)).getText().toString());
        // The new address must be among the account's usernames. The loop ORs over all of them, so
        // its position in the list does not matter.
        boolean added = false;
        for (Username username : AccountManager.getInstance().getAccount().user.usernames) {
            added |= address.equals(username.userName);
        }
        assertTrue(added);

        // the new address is the account's contact e-mail: the profile opened again shows it
        assertEquals(address, ((TextView) reopenProfile(task).findViewById(R.id.profileEmail)).getText().toString());
    }
}
