/*
 * Robolectric tests for the two ways a member is signed out: calling unauthenticate, and starting
 * the app with a session token the backend rejects. Both end with assertSignedOutAndRestarted. It
 * checks that authentication, the active fan id and the loaded account are cleared, and that the
 * last activity started is StartupActivity with the new-task and clear-task flags.
 */
package elreno.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elreno.module.main.StartupActivity;
import elreno.setting.ElrenoSettings;
import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationManagerSignOutTest {

    /** The member is signed out and the app starts over at StartupActivity, in a new task. */
    private static void assertSignedOutAndRestarted(Context context) {
        assertFalse(AuthenticationManager.getInstance().isAuthenticated(context));
        assertTrue(TextUtils.isEmpty(ElrenoSettings.INSTANCE.getActiveFanId(context)));
        assertNull(AccountManager.getInstance().getAccount());
        Application app = RuntimeEnvironment.getApplication();
        Intent restart = null;
        // Drains every queued started activity and keeps the last, so earlier launches do not
        // matter; if none was started, restart stays null and the next assertion throws a
        // NullPointerException.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            restart = next;
        }
        assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void signOutEndsTheSessionAtTheBackend() {
        Context context = TestBackend.connect();
        String memberId = TestBackend.signUp(context, "out-" + UUID.randomUUID() + "@example.com");
        // Read before signing out so the old token can be checked against the backend afterwards.
        String token = AuthenticationManager.getInstance().getSessionToken(context);

        AuthenticationManager.getInstance().unauthenticate(context);
        // The backend answers 401 for the old token once the session has ended there.
        TestBackend.await(() -> TestBackend.status("edge/customers/" + memberId, token) == 401);
        assertSignedOutAndRestarted(context);
    }

    @Test
    public void expiredSessionAtStartSignsOut() {
        Context context = TestBackend.connect();
        TestBackend.signUp(context, "expired-" + UUID.randomUUID() + "@example.com");
        // Replaces the stored session token with one the backend does not know.
        ElrenoSettings.INSTANCE.setActiveFanAuthToken(context, "ended-session");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Robolectric.buildActivity(StartupActivity.class).setup();
        TestBackend.await(() -> !AuthenticationManager.getInstance().isAuthenticated(context));
        assertSignedOutAndRestarted(context);
    }
}
