/*
 * Handles silent pushes, which never show anything to the user. Only MOBILE_PING with a non-empty
 * push id does any work. It collects device, locale, app version and time zone details and posts
 * them to the server against that push id. Any other type, an unknown type or a thrown exception
 * leads to nothing being done.
 */
package elreno.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.melrera.elreno.fan360.enums.MessageTypeCode;
import com.melrera.elreno.fan360.push.DeviceInfo;

import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import elreno.service.retrofit.RetrofitAccountService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.setting.ElrenoSettings;

/**
 * A JobIntentService used to handle incoming Silent Push messages.
 * <p>
 * This intent service expects a Message Type and a Push ID in its extras.
 */
public class PushSilentIntentService extends JobIntentService {

    private static final int JOB_ID = 20;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, PushSilentIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final Bundle extras = intent.getExtras();
        final String messageType = extras != null ? extras.getString(PushBroadcastReceiver.MESSAGE_TYPE_KEY) : null;
        if (!TextUtils.isEmpty(messageType)) {
            try {
                final MessageTypeCode messageTypeCode = MessageTypeCode.valueOf(messageType);
                switch (messageTypeCode) {
                    case MOBILE_PING:
                        // The id is read under the same pushId key that FirebasePushService uses
                        // for the message id.
                        String pushId = extras.getString(FirebasePushService.PUSH_ID_KEY);
                        if (!TextUtils.isEmpty(pushId)) {
                            sendServerPing(pushId);
                        }
                        break;
                }
            } catch (Exception e) {
                // NOOP
            }
        }
    }

    /**
     * Only builds the payload on the work thread; the post itself is enqueued and runs
     * asynchronously.
     */
    private void sendServerPing(String pushId) {
        final RetrofitAccountService retrofitAccountService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this,RetrofitAccountService.class);
        DeviceInfo deviceStats = new DeviceInfo();
        deviceStats.registrationId = ElrenoSettings.INSTANCE.getPushRegistrationId(getBaseContext());
        deviceStats.deviceModel = Build.MODEL;
        deviceStats.osVersion = Build.VERSION.RELEASE;

        // add in other device stats
        Locale locale = Locale.getDefault();
        // Codes come from the default locale while names are rendered in English. For example, a
        // French locale in France gives FR, France, fr and French.
        deviceStats.countryCode = locale.getCountry();
        deviceStats.country = locale.getDisplayCountry(Locale.US);
        deviceStats.languageCode = locale.getLanguage();
        deviceStats.language = locale.getDisplayLanguage(Locale.US);

        PackageManager packageManager = getPackageManager();
        if (packageManager != null) {
            try {
                // appVersion stays unset if the package lookup fails.
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                if (packageInfo != null) {
                    deviceStats.appVersion = packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) { /* NOOP */ }
        }

        // add in timezone
        TimeZone timeZone = TimeZone.getDefault();
        // The zone is sent as its ID, such as America/Chicago, not as an offset.
        deviceStats.timeZone = timeZone.getID();
        // enqueue returns at once, so the job may finish before the server's response arrives.
        retrofitAccountService.postServerPingPong(pushId, deviceStats).enqueue(ElrenoCallback.of(ResponseBody.class));
    }
}
