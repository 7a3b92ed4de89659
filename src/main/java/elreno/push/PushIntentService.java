/*
 * Turns a push payload into a system notification that opens PushGatekeeperActivity with a deep
 * link. The text comes either straight from the extras or, when absent, from a synchronous fetch
 * of the URL stored under the "default" key. The message type picks a branded title and, for
 * COMMUNICATION, requires a signed-in user. The notification id is hashed to key both the
 * notification and its pending intent, so a second push with the same id replaces the first.
 */
package elreno.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.melrera.elreno.fan360.enums.MessageTypeCode;
import com.melrera.elreno.fan360.push.Message;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import elreno.ElrenoConfig;
import elreno.manager.AuthenticationManager;
import elreno.module.auth.PushGatekeeperActivity;
import elreno.service.retrofit.RetrofitPushService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.NotificationUtil;
import elreno.util.ResourceUtil;
import elreno.util.ElrenoNavigator;

/**
 * A JobIntentService used to show notifications for incoming push messages.
 * <p>
 * The extras carry a message type, an icon name, an optional internal URL and a message id, and
 * either the message text itself or a URL from which the message is fetched.
 */
@SuppressLint("Registered")
public class PushIntentService extends JobIntentService {

    /**
     * Resolved lazily on the first work item and reused as the fallback icon; -1 means it has not
     * been looked up yet.
     */
    private static int DEFAULT_ICON = -1;

    private static final String MESSAGE_KEY = "message";
    private static final String VALUE_KEY = "default";
    private static final String MESSAGE_ID_KEY = FirebasePushService.PUSH_ID_KEY;
    private static final String ICON = "icon";
    private static final String INTERNAL_URL_KEY = "internalUrl";
    private static final int JOB_ID = 10;

    /**
     * Work is queued under job id 10, apart from the silent service's job 20.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, PushIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        if (DEFAULT_ICON == -1) {
            DEFAULT_ICON = ResourceUtil.getGalleryIconFromStringValue(getBaseContext(), "pointyflag");
        }

        Bundle extras = intent.getExtras();

        final String messageType = extras != null ? extras.getString(PushBroadcastReceiver.MESSAGE_TYPE_KEY) : null;

        // A work item without a messageType extra produces no notification.
        if (messageType != null) {

            String icon = extras.getString(ICON, "pointyflag");
            String internalUrl = extras.getString(INTERNAL_URL_KEY);
            String url = extras.getString(VALUE_KEY);
            String message = extras.getString(MESSAGE_KEY);
            String messageId = extras.getString(MESSAGE_ID_KEY);

            // Inline text wins over the URL; if both are empty nothing is shown.
            if (!TextUtils.isEmpty(message)) {
                createNotification(message, messageType, messageId, internalUrl, icon);
            } else if (!TextUtils.isEmpty(url)) {
                URL messageUrl;
                try {
                    messageUrl = new URL(url);
                    // execute blocks, which works here because onHandleWork runs on a background
                    // thread. A malformed URL or an I/O error silently drops the push.
                    Message pushMessage = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this,RetrofitPushService.class).getPushMessageFromUrl(messageUrl.toExternalForm())
                            .execute().body();
                    createNotificationFromMessage(pushMessage, messageUrl.toExternalForm(), internalUrl, icon);
                } catch (MalformedURLException e) { /* NOOP */ } catch (IOException e) { /* NOOP */ }
            }
        }
    }

    private void createNotificationFromMessage(Message message, String url, String internalUrl, String icon) {
        if (message != null) {
            // For a fetched message the URL serves as the notification id, so repeated pushes for
            // the same URL update one notification.
            createNotification(message.message, message.messageType.key, url, internalUrl, icon);
        }
    }

    private void createNotification(String message, String messageTypeCodeValue, String notificationId, String internalUrl, String iconName) {

        // Falls back to the service object's toString so that hashCode below still has a string to
        // work on.
        if (TextUtils.isEmpty(notificationId)) {
            notificationId = toString();
        }

        String notificationTitle = null;
        MessageTypeCode messageTypeCode = null;

        try {
            messageTypeCode = MessageTypeCode.valueOf(messageTypeCodeValue);
        } catch (Exception e) { /* NOOP */ }

        if (messageTypeCode != null) {
            // For example, COMMUNICATION looks up the branded string
            // push_notification_communication_title. An unknown type skips this, and the app name
            // becomes the title below.
            notificationTitle = ResourceUtil.getBrandedStringByName(getBaseContext(), "push_notification_" + messageTypeCode.toString().toLowerCase(Locale.US) + "_title");
            if (messageTypeCode == MessageTypeCode.COMMUNICATION) {
                AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
                // A missing or unauthenticated AuthenticationManager drops COMMUNICATION pushes
                // entirely.
                if (authenticationManager == null || !authenticationManager.isAuthenticated(getBaseContext())) {
                    return;
                }
            }
        }

        Intent openStartActivityIntent = new Intent(PushIntentService.this, PushGatekeeperActivity.class);
        Intent homeIntent = ElrenoNavigator.getHomeIntent(this);
        // With no deep link given, the home screen's URI is used and the task is cleared, so
        // tapping starts navigation from home.
        if (TextUtils.isEmpty(internalUrl) && homeIntent.getData() != null) {
            internalUrl = homeIntent.getData().toString();
            openStartActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        openStartActivityIntent.putExtra("deepLinkRedirect", internalUrl);
        openStartActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_ONE_SHOT lets the intent fire once. Using the id hash as the request code keeps
        // pending intents for different ids apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(PushIntentService.this, notificationId.hashCode(), openStartActivityIntent, PendingIntent.FLAG_ONE_SHOT);

        if (TextUtils.isEmpty(notificationTitle)) {
            notificationTitle = ElrenoConfig.appName(PushIntentService.this);
        }

        int iconId = ResourceUtil.getGalleryIconFromStringValue(getBaseContext(), iconName);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NotificationUtil.getDefaultChannelId(this));
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        // Any non-positive id from the lookup falls back to the default icon.
        notificationBuilder.setSmallIcon(iconId > 0 ? iconId : DEFAULT_ICON);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentTitle(notificationTitle);
        notificationBuilder.setContentText(message);
        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
        notificationStyle.bigText(message);
        notificationBuilder.setStyle(notificationStyle);
        notificationBuilder.setAutoCancel(true);
        if (notificationManager != null) {
            notificationManager.notify(notificationId.hashCode(), notificationBuilder.build());
        }
    }
}
