package elreno.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melrera.elreno.fan360.enums.MessageTypeCode;

import elreno.setting.ElrenoSettings;

/**
 * Receives push messages and hands them to {@link PushSilentIntentService} for silent pushes or to
 * {@link PushIntentService} for all others, unless the user opted out of push.
 */
public class PushBroadcastReceiver extends BroadcastReceiver {

    public static final String MESSAGE_TYPE_KEY = "messageType";

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        String messageCode = null;
        if (extras != null) {
            messageCode = extras.getString(MESSAGE_TYPE_KEY);
        }

        if (!TextUtils.isEmpty(messageCode)) {
            try {
                MessageTypeCode messageTypeCode = MessageTypeCode.valueOf(messageCode);
                if (messageTypeCode.isSilentPushType()) {
                    PushSilentIntentService.enqueueWork(context, intent);
                    setResultCode(Activity.RESULT_OK);
                    return;
                }
            } catch (Exception e) {
                // NOOP
            }
        }
        // Send all other messages through
        if (ElrenoSettings.INSTANCE.hasOptedOutPush(context)) {
            setResultCode(Activity.RESULT_CANCELED);
        } else {
            PushIntentService.enqueueWork(context, intent);
            setResultCode(Activity.RESULT_OK);
        }
    }
}
