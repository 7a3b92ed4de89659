/*
 * Follows the app's start through StartupActivity for a first launch, a skip, a signed-in restart,
 * an ended session and an unreachable backend. Each test checks where it lands using task.screens,
 * the activities shown in order, and task.activities, those still alive. Some tests call
 * TestBackend.connect again before launching to model a new process in which only stored settings
 * remain. The last test starts its own BackendStub and stops it, which leaves a closed port to
 * point the app at. It then starts the stub again on that port so the retry is answered.
 */
package elreno.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melrera.elreno.core.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import elreno.manager.AuthenticationManager;
import elreno.module.auth.IntroSlidesActivity;
import elreno.module.auth.LogInSignInLandingActivity;
import elreno.module.auth.SignInSelectionActivity;
import elreno.module.auth.SkipActivity;
import elreno.module.auth.TermsActivity;
import elreno.module.main.view.ElrenoInitializeErrorDialog;
import elreno.module.profile.SettingsActivityTest;
import elreno.setting.ElrenoSettings;
import elreno.testing.AppTask;
import elreno.testing.TestBackend;
import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Test
    public void firstStartAsksForLocationThenIntroSlidesAndTheTermsLeadOn() {
        // Without returningUser this is a first launch, so the location permission request is the
        // first thing asked.
        Context context = TestBackend.connect();
        AppTask task = AppTask.launch();
        assertTrue(task.top() instanceof StartupActivity);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(task.top()).getLastRequestedPermission().requestedPermissions));
        // Denying location still lets the start go on to the intro slides.
        task.answerPermission(false);

        task.waitFor(IntroSlidesActivity.class).findViewById(R.id.signUp).performClick();
        task.waitFor(TermsActivity.class).findViewById(R.id.termsAcceptButton).performClick();
        task.waitFor(SignInSelectionActivity.class);
        // Accepting the terms is stored in the settings, not only on screen.
        assertTrue(ElrenoSettings.INSTANCE.hasAcceptedTerms(context));
    }

    @Test
    public void skipReachesHomeAnonymously() {
        Context context = AppTask.returningUser();
        AppTask task = AppTask.launch();
        shadowOf(task.waitFor(LogInSignInLandingActivity.class)).clickMenuItem(R.id.skip);
        task.waitFor(SkipActivity.class).findViewById(R.id.skipNoButtn).performClick();

        task.waitFor(HomeTabActivity.class);
        // Only HomeTabActivity is still alive, so every startup and sign-in screen on the way has
        // finished.
        assertEquals(1, task.activities().size());
        assertFalse(AuthenticationManager.getInstance().isAuthenticated(context));
        // Skip counts as a completed first launch: the flag is cleared even though no one signed
        // in.
        assertFalse(ElrenoSettings.INSTANCE.isApplicationFirstLaunch(context));
    }

    @Test
    public void signedInRestartGoesStraightHomeAndSignOutReturnsToTheStart() {
        Context context = AppTask.returningUser();
        TestBackend.signUp(context);
        TestBackend.connect(); // a new process: only the stored session remains

        AppTask task = AppTask.launch();
        task.waitFor(HomeTabActivity.class);
        // With a stored session, startup goes straight home with no sign-in screen in between.
        assertEquals(Arrays.asList("StartupActivity", "HomeTabActivity"), task.screens);

        shadowOf(SettingsActivityTest.openSettings(task)).clickMenuItem(R.id.profileLogout);
        task.waitFor(LogInSignInLandingActivity.class);
        assertFalse(AuthenticationManager.getInstance().isAuthenticated(context));
        // Logout starts StartupActivity again, which leads to the landing screen; afterwards two
        // activities remain alive.
        assertEquals(Arrays.asList("StartupActivity", "HomeTabActivity", "SettingsActivity", "StartupActivity",
                "LogInSignInLandingActivity"), task.screens);
        assertEquals(2, task.activities().size());
    }

    @Test
    public void sessionEndedAtTheStandInIsFoundAtStartThoughTheAccountIsCached() {
        Context context = AppTask.returningUser();
        TestBackend.signUp(context);
        AppTask.launch().waitFor(HomeTabActivity.class); // the account is now in the app's cache
        // The stored token is replaced with one the backend never issued, while the account stays
        // in the cache; connect then models a fresh process.
        ElrenoSettings.INSTANCE.setActiveFanAuthToken(context, "ended-session");
        TestBackend.connect();

        AppTask task = AppTask.launch();
        task.waitFor(LogInSignInLandingActivity.class);
        // StartupActivity is listed twice before the landing screen, and the toast shows the
        // user-load error text.
        assertEquals(Arrays.asList("StartupActivity", "StartupActivity", "LogInSignInLandingActivity"), task.screens);
        assertFalse(AuthenticationManager.getInstance().isAuthenticated(context));
        assertEquals(context.getString(R.string.login_user_load_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void standInDownShowsTheInitErrorAndRetryStartsAgain() throws Exception {
        Context context = AppTask.returningUser();
        // Marking the first launch as done makes startup go straight to loading from the backend
        // instead of the intro.
        ElrenoSettings.INSTANCE.setApplicationFirstLaunch(context, false);
        // Starting a stub on port 0 gets a free port; once the stub is stopped nothing listens
        // there, and the core URL is pointed at it so startup's request fails.
        BackendStub down = BackendStub.start(0);
        int port = down.getPort();
        down.stop();
        ElrenoSettings.INSTANCE.setFan360CoreURL(context, down.getBaseUrl());

        AppTask task = AppTask.launch();
        StartupActivity startup = (StartupActivity) task.top();
        // The error dialog appears only after the failed request, so await polls the fragment
        // manager for its tag.
        TestBackend.await(() -> startup.getSupportFragmentManager().findFragmentByTag(ElrenoInitializeErrorDialog.TAG) != null);
        DialogFragment dialog = (DialogFragment) startup.getSupportFragmentManager().findFragmentByTag(ElrenoInitializeErrorDialog.TAG);

        // The same port is served again before Retry is clicked, and finally stops the stub even
        // if the wait below fails.
        BackendStub up = BackendStub.start(port);
        try {
            ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            task.waitFor(HomeTabActivity.class);
            // Retry shows a second StartupActivity, which then reaches home.
            assertEquals(Arrays.asList("StartupActivity", "StartupActivity", "HomeTabActivity"), task.screens);
        } finally {
            up.stop();
        }
    }
}
