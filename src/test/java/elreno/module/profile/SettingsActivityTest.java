/*
 * Checks the Settings screen and the screens it links to, each test starting from a member signed
 * in at home. The tests cover the terms text and its privacy link, the auto check-in switch, push
 * opt-in and topic choice, the password-change dialog's rules, adding and removing a Google
 * connection, and a multisport build's per-team push topics. Tests that need push or multisport
 * write static BuildConfig fields, and the @After method resets them. Results are confirmed
 * against the account in AccountManager or the request bodies and statuses the TestBackend holds.
 * signedInAtHome, openSettings and withText are also used by ProfileActivityTest.
 */
package elreno.module.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.melrera.app.BuildConfig;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.AccountConnectionTokenProviderTypeCode;
import com.melrera.elreno.fan360.enums.OptInChannelTypeCode;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.appcompat.app.AlertDialog;

import elreno.manager.AccountManager;
import elreno.module.main.FullWebViewActivity;
import elreno.module.main.HomeTabActivity;
import elreno.setting.ElrenoSettings;
import elreno.testing.AppTask;
import elreno.testing.ShadowFirebaseInstanceId;
import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFirebaseInstanceId.class)
public class SettingsActivityTest {

    /**
     * BuildConfig fields are static and outlive a single test, so after each test they are set
     * back to the values the other tests run with.
     */
    @After
    public void defaultBuild() {
        BuildConfig.GCM_SENDER = "";
        BuildConfig.FIREBASE_PUSH_APP_ID_DEV = "";
        BuildConfig.IS_MULTISPORT = "false";
    }

    /** A member signed in earlier starts the app; returns the task at home. */
    public static AppTask signedInAtHome() {
        // The member is signed up after returningUser and before launch, so the launched app
        // starts with a signed-in account and lands on home.
        Context context = AppTask.returningUser();
        TestBackend.signUp(context);
        AppTask task = AppTask.launch();
        task.waitFor(HomeTabActivity.class);
        return task;
    }

    /** The settings as the member opens them: the Settings link of the Me tab. */
    public static SettingsActivity openSettings(AppTask task) {
        // Goes to the Me tab's Settings entry. settleNetwork lets the screen's requests finish, so
        // the switches show the account's state when the caller reads them.
        task.tapInTab("Me", "Settings");
        SettingsActivity settings = task.waitFor(SettingsActivity.class);
        task.settleNetwork();
        return settings;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly, or
     * null when none matches. Buttons and switches match too, since they extend TextView.
     * contentEquals compares with the view's CharSequence directly.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void termsPageLeadsToThePrivacyPageAndAutoCheckInIsKept() {
        AppTask task = signedInAtHome();
        SettingsActivity settings = openSettings(task);

        ViewGroup terms = settings.findViewById(R.id.termsContainer);
        assertTrue(withText(terms, "These sample terms apply to the Sample City Comets app.") != null);
        ((View) withText(terms, "Privacy notice").getParent()).performClick();
        // The click goes to the label's parent row; the privacy page opens in a full-screen web
        // view that loads its URL.
        FullWebViewActivity privacy = task.waitFor(FullWebViewActivity.class);
        assertEquals("https://example.invalid/privacy",
                shadowOf((WebView) privacy.findViewById(R.id.fullWebView)).getLastLoadedUrl());
        task.back();

        // After back, Settings is on top again. The auto check-in row is visible and starts off,
        // and one click stores the AUTO_CHECKIN opt-in as true on the account.
        Switch autoCheckIn = task.waitFor(SettingsActivity.class).findViewById(R.id.autoCheckinSwitch);
        assertEquals(View.VISIBLE, ((View) settings.findViewById(R.id.autoCheckInContainer)).getVisibility());
        assertFalse(autoCheckIn.isChecked());
        autoCheckIn.performClick();
        task.settleNetwork();
        assertTrue(AccountManager.getInstance().getAccount().getOptInByType(OptInChannelTypeCode.AUTO_CHECKIN)
                .optInValue.key.getBoolean());
    }

    @Test
    public void pushOptInAndTopics() throws Exception {
        // a build with push on (placeholders)
        BuildConfig.GCM_SENDER = "000000000000";
        BuildConfig.FIREBASE_PUSH_APP_ID_DEV = "1:000000000000:android:0000000000000000";
        AppTask task = signedInAtHome();
        Context context = task.top();
        // The member starts opted out of push, so the switch starts unchecked.
        ElrenoSettings.INSTANCE.setOptedOutPush(context, true);
        SettingsActivity settings = openSettings(task);

        Switch push = settings.findViewById(R.id.profilePushSwitch);
        assertFalse(push.isChecked());
        push.performClick();
        task.settleNetwork();
        // The backend holds the device's registration under its instance token, so body and status
        // are looked up by this path.
        String device = "edge/push-registrations/" + ShadowFirebaseInstanceId.TOKEN;
        // Turning push on registers the device with GAME_ALERTS and CLUB_NEWS, in that order.
        assertEquals("[\"GAME_ALERTS\",\"CLUB_NEWS\"]", new JSONObject(TestBackend.body(device)).getJSONArray("topics").toString());

        settings.findViewById(R.id.profileNotifications).performClick();
        task.settle();
        AlertDialog topics = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the third list entry (index 2); confirming registers again with OFFERS added after
        // the first two.
        topics.getListView().performItemClick(topics.getListView().getChildAt(2), 2, 2);
        topics.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        task.settleNetwork();
        assertEquals("[\"GAME_ALERTS\",\"CLUB_NEWS\",\"OFFERS\"]",
                new JSONObject(TestBackend.body(device)).getJSONArray("topics").toString());

        // A second click opts out on the device and removes the registration, so the backend
        // answers 404 for it.
        push.performClick();
        task.settleNetwork();
        assertTrue(ElrenoSettings.INSTANCE.hasOptedOutPush(context));
        assertEquals(404, TestBackend.status(device, null));
    }

    @Test
    public void passwordChangeChecksItsRules() {
        AppTask task = signedInAtHome();
        SettingsActivity settings = openSettings(task);
        settings.findViewById(R.id.changePasswordLink).performClick();
        task.settle();
        // The dialog, its two fields and its save button are read once and used for every attempt
        // below.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText oldPassword = dialog.findViewById(R.id.oldPassword);
        EditText newPassword = dialog.findViewById(R.id.newPassword);
        Button save = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        oldPassword.setText("Secret123");
        newPassword.setText("Short");
        // A five-character new password leaves save disabled.
        assertFalse(save.isEnabled());
        // A new password equal to the old one is refused with the same-password toast, with no
        // network settle needed.
        newPassword.setText("Secret123");
        save.performClick();
        assertEquals(settings.getString(R.string.profile_password_dialog_same), ShadowToast.getTextOfLatestToast());

        // A wrong old password comes back from the backend as the wrong-password toast, and the
        // dialog stays open for another try.
        oldPassword.setText("Wrong123");
        newPassword.setText("Secret456");
        save.performClick();
        task.settleNetwork();
        assertEquals(settings.getString(R.string.profile_password_dialog_wrong_password), ShadowToast.getTextOfLatestToast());

        // With the correct old password the change goes through and the dialog closes with the
        // success toast.
        oldPassword.setText("Secret123");
        save.performClick();
        task.settleNetwork();
        assertFalse(dialog.isShowing());
        assertEquals(settings.getString(R.string.profile_update_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectedAccountsAddAndRemoveAGoogleConnection() throws Exception {
        AppTask task = signedInAtHome();
        openSettings(task).findViewById(R.id.connectedAccountsLink).performClick();
        ConnectedAccountsActivity accounts = task.waitFor(ConnectedAccountsActivity.class);
        ViewGroup rows = accounts.findViewById(R.id.connectedAccountsContainer);
        // The Google row is the third child of the list (index 2), confirmed by its name.
        View google = rows.getChildAt(2);
        assertEquals("Google", ((TextView) google.findViewById(R.id.connectedAccountName)).getText().toString());
        google.findViewById(R.id.connectedAccountAction).performClick();

        // Google's sign-in screen answers with the account and a server auth code
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", task.outside().getComponent().getClassName());
        // The sign-in result carries a GoogleSignInAccount built from JSON with a random server
        // auth code, so each run sends a different code.
        task.answerOutside(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(
                "{\"id\":\"g-user\",\"serverAuthCode\":\"g-" + UUID.randomUUID() + "\",\"expirationTime\":\"0\","
                        + "\"obfuscatedIdentifier\":\"g-user\",\"grantedScopes\":[]}")));
        task.settleNetwork();
        // After the code is sent, the account has a GOOGLE connection.
        assertTrue(AccountManager.getInstance().getAccount().getConnectionByType(AccountConnectionTokenProviderTypeCode.GOOGLE) != null);

        // The row is read again after the change, and its action label is now the remove text.
        google = rows.getChildAt(2);
        assertEquals(accounts.getString(R.string.connected_accounts_remove),
                ((TextView) google.findViewById(R.id.connectedAccountAction)).getText().toString());
        google.findViewById(R.id.connectedAccountAction).performClick();
        task.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog removes the connection from the account.
        task.settleNetwork();
        assertTrue(AccountManager.getInstance().getAccount().getConnectionByType(AccountConnectionTokenProviderTypeCode.GOOGLE) == null);
    }

    @Test
    public void multisportPushSettingsSubscribeToATeamsTopic() throws Exception {
        BuildConfig.GCM_SENDER = "000000000000";
        BuildConfig.FIREBASE_PUSH_APP_ID_DEV = "1:000000000000:android:0000000000000000";
        // With IS_MULTISPORT true, the same Notifications entry opens
        // MultisportPushSettingsActivity instead of the topics dialog used in pushOptInAndTopics.
        BuildConfig.IS_MULTISPORT = "true";
        AppTask task = signedInAtHome();
        SettingsActivity settings = openSettings(task);
        task.settleNetwork();
        settings.findViewById(R.id.profileNotifications).performClick();
        MultisportPushSettingsActivity multisport = task.waitFor(MultisportPushSettingsActivity.class);
        task.settleNetwork();

        ViewGroup teams = multisport.findViewById(R.id.subOrganizations);
        // The organisation's own topics are listed apart from the sub-organisation teams below.
        assertTrue(withText(multisport.findViewById(R.id.organizationPushTopics), "Sample City Comets") != null);

        // Tapping a team opens its topic dialog; choosing the second entry (index 1) and
        // confirming adds WOMEN_MATCHES to the device's registered topics.
        withText(teams, "Sample City Comets Women").performClick();
        task.settle();
        AlertDialog topics = (AlertDialog) ShadowDialog.getLatestDialog();
        topics.getListView().performItemClick(topics.getListView().getChildAt(1), 1, 1);
        topics.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        task.settleNetwork();
        assertTrue(new JSONObject(TestBackend.body("edge/push-registrations/" + ShadowFirebaseInstanceId.TOKEN))
                .getJSONArray("topics").toString().contains("WOMEN_MATCHES"));
    }
}
