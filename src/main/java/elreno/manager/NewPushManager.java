/*
 * Registers this device's push token with the Fan360 push service and keeps its topic
 * subscriptions in line with the user's push choice. A token comes from FirebaseInstanceId, is
 * posted by updateRegId, and is stored in ElrenoSettings only when the server accepts it. optIn
 * and optOut first check for a stored id; without one they register and then call themselves
 * again. optIn fetches the available and the current topics together, keeps the available topics
 * flagged as default, and lets updatePushSubscriptions send the difference. Shared state is the
 * singleton, the lazily built legacy FirebaseApp, and the registration id and flags in
 * ElrenoSettings.
 */
package elreno.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.PushPlatformTypeCode;
import com.melrera.elreno.fan360.push.Device;
import com.melrera.elreno.fan360.push.Subscription;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.ElrenoConfig;
import elreno.domain.ElrenoGACategory;
import elreno.service.retrofit.RetrofitPushService;
import elreno.service.retrofit.callback.ElrenoEmptyRetrofitCallback;
import elreno.service.retrofit.callback.ElrenoRetrofitCountdownCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.setting.ElrenoSettings;

public class NewPushManager {

    /**
     * Created lazily under the class lock in getInstance; only the first caller's context is used
     * to build it.
     */
    private static NewPushManager sPushManager = null;
    /**
     * Legacy FirebaseApp, built once on the first legacy lookup and then reused, since
     * initializing a second app under the same name would fail.
     */
    private FirebaseApp mPushFirebaseApp;

    public static NewPushManager getInstance(Context context) {
        synchronized (NewPushManager.class) {
            if (sPushManager == null) {
                sPushManager = new NewPushManager(context);
            }
            return sPushManager;
        }
    }

    /**
     * Building the manager starts a device registration straight away through init.
     */
    private NewPushManager(Context context) {
        init(context);
    }

    public void init(Context context) {
        // A stored registration id or an earlier opt-out counts as having answered the push
        // settings question, so the answered flag is set for such users.
        if (!ElrenoSettings.INSTANCE.hasAnsweredPushSettings(context) && (!TextUtils.isEmpty(ElrenoSettings.INSTANCE.getPushRegistrationId(context)) ||
                ElrenoSettings.INSTANCE.hasOptedOutPush(context))) {
            ElrenoSettings.INSTANCE.setAnsweredPushSettings(context);
        }
        // The registration is refreshed each time init runs; the empty callback discards the
        // result.
        updateDevicePushRegistration(context, new ElrenoEmptyRetrofitCallback());
    }

    /**
     * The old id lets the server match the earlier registration to the new one; orgId and
     * applicationKey both take the organization mnemonic.
     */
    private Device createDevice(String oldDeviceRegistrationId, String newDeviceRegistrationId) {
        Device device = new Device();
        device.oldDeviceRegistrationId = oldDeviceRegistrationId;
        device.newDeviceRegistrationId = newDeviceRegistrationId;
        device.orgId = ElrenoConfig.organizationMnemonic();
        device.platformType = PushPlatformTypeCode.GOOGLE;
        device.applicationKey = ElrenoConfig.organizationMnemonic();
        return device;
    }

    /**
     * Posts the stored id as the old one and regId as the new one; the callback may be null here,
     * unlike in the retry path.
     */
    public synchronized void updateRegId(final Context context, final String regId, final Callback<ResponseBody> callback) {
        Device device = createDevice(ElrenoSettings.INSTANCE.getPushRegistrationId(context), regId);
        RetrofitPushService retrofitPushService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitPushService.class);
        Call<ResponseBody> putCall = retrofitPushService.postDeviceRegistration(device);
        putCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call,
                                   Response<ResponseBody> response) {
                // Runs before the caller's callback so that optIn and optOut, which re-enter
                // themselves from that callback, find the id already stored and take their
                // non-empty branch instead of registering again. Only an accepted id is stored.
                if (response.isSuccessful()) {
                    registerId(context, regId);
                }

                if (callback != null) {
                    callback.onResponse(call, response);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call,
                                  Throwable t) {
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /**
     * A null result or empty token ends the flow here, and the caller's callback is then not
     * invoked at all.
     */
    private synchronized void onInstanceSuccess(Context context, InstanceIdResult instanceIdResult, Callback<ResponseBody> callback) {
        if (instanceIdResult == null
                || TextUtils.isEmpty(instanceIdResult.getToken())) {
            return;
        }

        updateRegId(context, instanceIdResult.getToken(), callback);
    }

    /**
     * Handles only failure, because success is handled by the separate success listener. With
     * retries at counts 0 and 1, a third failure at count 2 reports failure, so there are three
     * attempts at most.
     */
    private void onInstanceComplete(Context context, Task<InstanceIdResult> task, Callback<ResponseBody> callback, int retryCount) {
        if (!task.isSuccessful()) {
            if (retryCount < 2) {
                updateDevicePushRegistration(context, callback, retryCount + 1);
            } else {
                // Failure is reported with a null call and a null throwable, so callers cannot
                // rely on either.
                callback.onFailure(null, null);
            }
        }
    }

    public synchronized void updateDevicePushRegistration(final Context context, final Callback<ResponseBody> callback) {
        updateDevicePushRegistration(context, callback, 0);
    }

    /**
     * Both listeners sit on the same task: on success only the success listener acts, and on
     * failure the complete listener retries or gives up.
     */
    private synchronized void updateDevicePushRegistration(final Context context, final Callback<ResponseBody> callback, final int retryCount) {

        Task<InstanceIdResult> registrationTask = getFirebaseInstanceId(context).getInstanceId();

        registrationTask.addOnSuccessListener(instanceIdResult -> onInstanceSuccess(context, instanceIdResult, callback));

        registrationTask.addOnCompleteListener(task -> onInstanceComplete(context, task, callback, retryCount));
    }

    /**
     * Chooses the separately configured legacy app when legacy push is on, otherwise the default
     * Firebase app.
     */
    private synchronized FirebaseInstanceId getFirebaseInstanceId(Context context) {
        if (ElrenoConfig.hasLegacyPush()) {
            if (mPushFirebaseApp == null) {
                String GcmSenderId = ElrenoConfig.gcmSenderId();
                FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
                builder.setApplicationId(ElrenoConfig.firebasePushAppId());
                // The project id is built from the sender id through a format resource.
                builder.setProjectId(context.getString(R.string.legacy_gcm_project_format, GcmSenderId));
                builder.setApiKey(ElrenoConfig.googleApiKey());
                builder.setGcmSenderId(GcmSenderId);

                mPushFirebaseApp = FirebaseApp.initializeApp(context, builder.build(),
                        context.getString(R.string.leagacy_firebase_app_name));
            }

            return FirebaseInstanceId.getInstance(mPushFirebaseApp);
        } else {
            return FirebaseInstanceId.getInstance();
        }
    }

    /**
     * Stores the accepted id and bumps the stored registration version.
     */
    public void registerId(Context context, String regId) {
        ElrenoSettings.INSTANCE.setPushRegistrationId(context, regId);
        ElrenoSettings.INSTANCE.updatePushRegistrationVersion(context);
    }

    /**
     * The answered flag is set first, even if the later steps fail.
     */
    public void optIn(Context context, final Callback<ResponseBody> callback) {
        ElrenoSettings.INSTANCE.setAnsweredPushSettings(context);
        String registrationId = ElrenoSettings.INSTANCE.getPushRegistrationId(context);

        // With no stored id the method registers and then re-enters. The recursion ends because
        // updateRegId stores the id before this callback runs; an unsuccessful response is turned
        // into a failure with a null throwable.
        if (TextUtils.isEmpty(registrationId)) {
            updateDevicePushRegistration(context, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        // Registration is now in place, so retry the opt-in
                        optIn(context, callback);
                    } else {
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        } else {

            // The count of 2 matches the two requests enqueued below; the wrapped callback runs
            // only once both have answered.
            final ElrenoRetrofitCountdownCallback<List<Subscription>> countdownCallback = new ElrenoRetrofitCountdownCallback<>(2);
            final String orgId = ElrenoConfig.organizationMnemonic();
            String regId = ElrenoSettings.INSTANCE.getPushRegistrationId(context);

            RetrofitPushService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitPushService.class);

            final Call<List<Subscription>> availablePushRequest = service.getAvailablePushTopics(orgId);
            availablePushRequest.enqueue(countdownCallback);

            final Call<List<Subscription>> currentSubRequest = service.getSubscribedTopics(orgId, regId);
            currentSubRequest.enqueue(countdownCallback);

            countdownCallback.setWrappedCallback(new Callback<List<Subscription>>() {
                @Override
                public void onResponse(Call<List<Subscription>> call, Response<List<Subscription>> response) {
                    // Only available topics flagged defaultInd become the target set, so opting in
                    // resets subscriptions to the defaults.
                    Response<List<Subscription>> availableTopics = countdownCallback.getResponseForCall(availablePushRequest);
                    List<Subscription> availableSubscriptions = availableTopics.body();
                    List<Subscription> defaultSubscriptions = new ArrayList<>();
                    for (Subscription sub : availableSubscriptions) {
                        if (sub.defaultInd) {
                            defaultSubscriptions.add(sub);
                        }
                    }

                    // The current topics body may be null; updatePushSubscriptions has a fallback
                    // for that case.
                    Response<List<Subscription>> currentTopics = countdownCallback.getResponseForCall(currentSubRequest);
                    updatePushSubscriptions(context, currentTopics.body(), defaultSubscriptions, callback);
                    // The opted-out flag is cleared as soon as the update has been started,
                    // without waiting for its result.
                    ElrenoSettings.INSTANCE.setOptedOutPush(context, false);
                }

                @Override
                public void onFailure(Call<List<Subscription>> call, Throwable t) {
                    // A failure of either topic request goes to the caller with a null call.
                    callback.onFailure(null, t);
                }
            });
        }
    }

    /**
     * The opted-out and answered flags are set before any network call, so they hold even if the
     * deletion fails.
     */
    public void optOut(Context context, final Callback<ResponseBody> callback) {
        ElrenoSettings.INSTANCE.setOptedOutPush(context, true);
        ElrenoSettings.INSTANCE.setAnsweredPushSettings(context);
        String regId = ElrenoSettings.INSTANCE.getPushRegistrationId(context);

        // Same register-then-re-enter pattern as optIn, so a fresh device is registered before its
        // registration is deleted.
        if (TextUtils.isEmpty(regId)) {
            updateDevicePushRegistration(context, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        // Registration is now in place, so retry the opt-out
                        optOut(context, callback);
                    } else {
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        } else {
            RetrofitPushService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitPushService.class);
            final String orgId = ElrenoConfig.organizationMnemonic();
            // The deletion result goes straight to the caller; the stored registration id is left
            // in settings.
            Call<ResponseBody> deleteCall = service.deletePushRegistration(orgId, regId);
            deleteCall.enqueue(callback);
        }
    }

    /**
     * Computes which topics to add and which to drop, using Subscription.equals through contains.
     * For example, current {A,B} and default {B,C} give unsubscribe {A} and subscribe {C}. If
     * current is null, all defaults are subscribed; if defaults are null, all current topics are
     * dropped.
     */
    public void updatePushSubscriptions(Context context, List<Subscription> currentSubscriptions, List<Subscription> defaultSubscriptions, Callback callback) {
        List<Subscription> toSubscribeTo = new ArrayList<>();
        List<Subscription> toUnsubscribeTo = new ArrayList<>();
        //get the list of current subscriptions that are not in default subscriptions, we want to un-subscribe
        if (currentSubscriptions != null) {
            for (Subscription subscription : currentSubscriptions) {
                // When defaults are null this loop adds nothing; the dropping happens in the
                // fallback branch further down.
                if (defaultSubscriptions != null && !defaultSubscriptions.contains(subscription)) {
                    toUnsubscribeTo.add(subscription);
                }
            }
        } else if (defaultSubscriptions != null){
            //Still adding back in the subscriptions if the current subscriptions were all failing
            toSubscribeTo.addAll(defaultSubscriptions);
        }

        //get the list of default subscriptions that are not in the current subscriptions, we want to subscribe
        if (defaultSubscriptions != null) {
            for (Subscription subscription : defaultSubscriptions) {
                // When current is null this loop adds nothing, and the defaults were already added
                // by the fallback branch above.
                if (currentSubscriptions != null && !currentSubscriptions.contains(subscription))
                    toSubscribeTo.add(subscription);
            }
        } else if (currentSubscriptions != null){
            //Still if the defaults are all failing, unsubscribe from the current ones
            toUnsubscribeTo.addAll(currentSubscriptions);
        }

        // Counts batched requests, not topics, so the value is 0, 1 or 2. In the example above,
        // one unsubscribe call and one subscribe call give 2.
        final int expectedResponseCount = (toUnsubscribeTo.isEmpty() ? 0 : 1) + (toSubscribeTo.isEmpty() ? 0 : 1);
        if (expectedResponseCount == 0) {
            // Nothing needs to change, for example when both lists are null or equal, so success
            // is reported at once with a null call and no request is sent.
            callback.onResponse(null, RetrofitFan360ServiceProvider.getGenericSuccessfulResponse());
        } else {
            // The countdown waits for as many responses as requests will be enqueued below before
            // it calls the caller's callback.
            final ElrenoRetrofitCountdownCallback countdownCallback = new ElrenoRetrofitCountdownCallback(expectedResponseCount, callback);

            RetrofitPushService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitPushService.class);
            String orgId = ElrenoConfig.organizationMnemonic();
            // The stored id is used here, which optIn guarantees is present before calling.
            String regId = ElrenoSettings.INSTANCE.getPushRegistrationId(context);

            if (!toUnsubscribeTo.isEmpty()) {

                for(Subscription subscription: toUnsubscribeTo) {
                    // Analytics events are sent only when both lists are non-empty, so the
                    // fallback paths for a null or empty list send no events.
                    if (currentSubscriptions != null && !currentSubscriptions.isEmpty() && defaultSubscriptions != null && !defaultSubscriptions.isEmpty()) {
                        FirebaseAnalyticsManager.getInstance(context).sendGAEvent(context, R.string.ga_unsubscribe, ElrenoGACategory.SETTING, subscription.name.key);
                    }
                }

                // A single request carries every topic to drop.
                Call<ResponseBody> unsubscribeCall = service.postUnsubscribeFromTopics(orgId, regId, toUnsubscribeTo);
                unsubscribeCall.enqueue(countdownCallback);
            }

            if (!toSubscribeTo.isEmpty()) {
                if (currentSubscriptions != null && !currentSubscriptions.isEmpty() && defaultSubscriptions != null && !defaultSubscriptions.isEmpty()) {
                    for (Subscription subscription : toSubscribeTo) {
                        FirebaseAnalyticsManager.getInstance(context).sendGAEvent(context, R.string.ga_subscribe, ElrenoGACategory.SETTING, subscription.name.key);
                    }
                }

                // A single request carries every topic to add; its response counts toward the same
                // countdown as the unsubscribe request.
                Call<ResponseBody> subscribeCall = service.postSubscribeToTopics(orgId, regId, toSubscribeTo);
                subscribeCall.enqueue(countdownCallback);
            }
        }
    }
}
