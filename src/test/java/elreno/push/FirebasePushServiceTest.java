/*
 * Robolectric tests of the push service. Data messages go straight to onMessageReceived, their
 * queued work runs through the job-work shadow, and the test then inspects posted notifications or
 * the backend. A COMMUNICATION message posts a notification, and tapping it passes through
 * PushGatekeeperActivity to the screen its link names. A MOBILE_PING message is reported to the
 * backend's registration for the token and posts nothing.
 */
package elreno.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.melrera.elreno.core.R;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import elreno.module.auth.PushGatekeeperActivity;
import elreno.setting.ElrenoSettings;
import elreno.testing.ShadowFirebaseInstanceId;
import elreno.testing.ShadowJobWork;
import elreno.testing.TestBackend;

/**
 * The shadows give a fixed push token and let queued background work run on demand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFirebaseInstanceId.class, ShadowJobWork.class})
public class FirebasePushServiceTest {

    // Builds a data message from alternating keys and values. An odd count throws
    // ArrayIndexOutOfBoundsException on the last key.
    private static RemoteMessage message(String fcmId, String... data) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("000000000000@gcm.googleapis.com").setMessageId(fcmId);
        for (int i = 0; i < data.length; i += 2) {
            builder.addData(data[i], data[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void messagesPostNotificationsWhoseTapOpensTheGatekeeperThenTheLinkedScreen() throws Exception {
        Context context = TestBackend.connect();
        // A unique email per run keeps the sign-up from colliding with an account already on the
        // backend.
        TestBackend.signUp(context, "push-" + UUID.randomUUID() + "@example.com");
        // setupService creates the service and runs onCreate, as the platform does before
        // delivering messages.
        FirebasePushService service = Robolectric.setupService(FirebasePushService.class);

        service.onMessageReceived(message("0:1", "messageType", "COMMUNICATION", "message", "Gates open at six",
                "internalUrl", "elreno://schedule"));
        service.onMessageReceived(message("0:2", "messageType", "COMMUNICATION", "message", "Kick-off in 30 minutes"));
        // The messages' work is queued, so nothing is posted until it is run here.
        ShadowJobWork.runQueuedWork();

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(2, posted.size());
        // Notifications are matched by text, so their order in the list doesn't matter.
        Notification first = posted.stream().filter(n -> "Gates open at six".equals(n.extras.getString(Notification.EXTRA_TEXT)))
                .findFirst().get();
        assertEquals("Demo Team news", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.gallery_icon_pointyflag, first.getSmallIcon().getResId());
        // Sending the content PendingIntent starts the activity from the application, so the
        // application's shadow records it.
        first.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushGatekeeperActivity.class.getName(), tap.getComponent().getClassName());

        // Only create runs. The loop drains every activity the gatekeeper started and keeps the
        // last one.
        Robolectric.buildActivity(PushGatekeeperActivity.class, tap).create();
        Intent screen = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            screen = next;
        }
        assertEquals("elreno.module.event.NewScheduleActivity", screen.getComponent().getClassName());
        assertEquals("elreno-internal://schedule", screen.getDataString());
    }

    @Test
    public void silentPingIsAnsweredToTheStandIn() {
        Context context = TestBackend.connect();
        FirebasePushService service = Robolectric.setupService(FirebasePushService.class);
        // The token must be stored before the ping, because the backend record checked below is
        // keyed by it.
        service.onNewToken(ShadowFirebaseInstanceId.TOKEN);
        TestBackend.await(() -> ShadowFirebaseInstanceId.TOKEN.equals(ElrenoSettings.INSTANCE.getPushRegistrationId(context)));

        service.onMessageReceived(message("0:3", "messageType", "MOBILE_PING", "pushId", "push-ping-1"));
        ShadowJobWork.runQueuedWork();

        // Polls the token's backend registration until it contains the ping's id.
        TestBackend.await(() -> TestBackend.body("edge/push-registrations/" + ShadowFirebaseInstanceId.TOKEN).contains("\"push-ping-1\""));
        // A ping must leave no notification behind.
        assertTrue(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
