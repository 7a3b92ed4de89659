/*
 * Receives Firebase messages and refreshed device tokens. A message whose messageType data names a
 * silent type goes to PushSilentIntentService even when the user opted out of push. All others,
 * including unknown or missing types, go to PushIntentService only if the user has not opted out.
 * New tokens are sent to the server through the push manager.
 */
package elreno.push;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melrera.elreno.fan360.enums.MessageTypeCode;

import java.util.Map;

import elreno.java8.ElrenoCollectors;
import elreno.manager.NewPushManager;
import elreno.service.retrofit.callback.ElrenoEmptyRetrofitCallback;
import elreno.setting.ElrenoSettings;

public class FirebasePushService extends FirebaseMessagingService {

    public static final String PUSH_ID_KEY = "pushId";
    public static final String MESSAGE_TYPE_KEY = "messageType";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        String messageCode = message.getData().get(MESSAGE_TYPE_KEY);

        if (!TextUtils.isEmpty(messageCode)) {
            try {
                // valueOf throws on a name with no matching constant; the exception is swallowed
                // and the message falls through to the normal path.
                MessageTypeCode messageTypeCode = MessageTypeCode.valueOf(messageCode);
                if (messageTypeCode.isSilentPushType()) {
                    PushSilentIntentService.enqueueWork(this, createPushIntent(message));
                    return;
                }
            } catch (Exception e) {
                // NOOP
            }
        }
        // Send all other messages through
        if (!ElrenoSettings.INSTANCE.hasOptedOutPush(getBaseContext())) {
            PushIntentService.enqueueWork(this, createPushIntent(message));
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        NewPushManager.getInstance(this).updateRegId(this, token, new ElrenoEmptyRetrofitCallback());
    }

    private Intent createSilentIntent(RemoteMessage message) {
        Intent pushIntent = new Intent();
        pushIntent.putExtra(MESSAGE_TYPE_KEY, message.getMessageType());
        pushIntent.putExtra(PUSH_ID_KEY, message.getMessageId());
        return pushIntent;
    }

    /**
     * The data entries are added after the type and id extras, so a data key named messageType or
     * pushId replaces the value set by createSilentIntent.
     */
    private Intent createPushIntent(RemoteMessage message) {
        Intent pushIntent = createSilentIntent(message);
        final Map<String, String> data = message.getData();
        pushIntent.putExtras(data.keySet().stream().collect(ElrenoCollectors.ofBundle(String::toString, data::get)));
        return pushIntent;
    }
}
