/*
 * Turns local broadcasts into player actions, using two callbacks supplied at construction. A show
 * intent carries either a full EpisodeDescriptor, which goes straight to the show callback, or
 * only an episode id, which is first fetched through the Retrofit episode service and passed on if
 * the response succeeds. A hide intent, such as the one RadioPlayerFragment sends from
 * minimizeClicked, runs the dock-or-close callback. The static builders create the intents so that
 * action names and extra keys match what onReceive checks.
 */
package elreno.module.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melrera.elreno.fan360.config.viewDescriptor.EpisodeDescriptor;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.ElrenoConfig;
import elreno.module.main.ElrenoLogger;
import elreno.service.retrofit.RetrofitEpisodeService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

/**
 * Handles requests to show or hide the player for radio/podcast episodes
 */

public class RadioBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_SHOW_PLAYER = "showPlayer";
    public static final String ACTION_HIDE_PLAYER = "hidePlayer";

    // One or the other
    public static final String EXTRA_EPISODE_KEY = "episode";
    /**
     * The same name serves as the intent extra key and as the query parameter read from a
     * deep-link Uri.
     */
    public static final String EXTRA_EPISODE_ID_KEY = "id";

    private Consumer<EpisodeDescriptor> mShowAudioPlayer;
    private Runnable mDockOrClosePlayer;

    public static Intent buildShowPlayerIntent(EpisodeDescriptor episode) {
        final Intent intent = new Intent(ACTION_SHOW_PLAYER);
        intent.putExtra(EXTRA_EPISODE_KEY, episode);
        return intent;
    }

    public static Intent buildShowPlayerIntent(Uri deepLinkUri) {
        final Intent intent = new Intent(ACTION_SHOW_PLAYER);
        // If the Uri has no such query parameter, the extra is still stored with a null value, so
        // onReceive sees the key and takes the id branch.
        intent.putExtra(EXTRA_EPISODE_ID_KEY, deepLinkUri.getQueryParameter(EXTRA_EPISODE_ID_KEY));
        return intent;
    }

    public static Intent buildHidePlayerIntent() {
        return new Intent(ACTION_HIDE_PLAYER);
    }

    public RadioBroadcastReceiver(Consumer<EpisodeDescriptor> showAudioPlayer, Runnable dockOrClosePlayer) {
        mShowAudioPlayer = showAudioPlayer;
        mDockOrClosePlayer = dockOrClosePlayer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A null or empty action is ignored, and so is any action other than the two handled
        // below.
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case ACTION_SHOW_PLAYER:
                    if (intent.getExtras() != null) {
                        // When both extras are present, the full episode wins and no network
                        // request is made.
                        if (intent.getExtras().containsKey(EXTRA_EPISODE_KEY)) {    // Full episode item
                            EpisodeDescriptor epDesc = intent.getExtras().getParcelable(EXTRA_EPISODE_KEY);
                            mShowAudioPlayer.accept(epDesc);
                        } else if (intent.getExtras().containsKey(EXTRA_EPISODE_ID_KEY)) {  // Deep link URL - episode id required
                            String epId = intent.getExtras().getString(EXTRA_EPISODE_ID_KEY);
                            // The fetch is asynchronous, so the player is shown later from the
                            // callback, and only if the response succeeds.
                            RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitEpisodeService.class)
                                    .getEpisode(ElrenoConfig.organizationMnemonic(), epId)
                                    .enqueue(createCallback(context));
                        }
                    } else {
                        // A show intent without extras reports an error. One with extras but
                        // neither key does nothing.
                        ElrenoLogger.showOopsError(context);
                    }
                    break;
                case ACTION_HIDE_PLAYER:
                    mDockOrClosePlayer.run();
                    break;
            }
        }
    }

    private Callback<EpisodeDescriptor> createCallback(Context context) {
        return new Callback<EpisodeDescriptor>() {
            // The weak reference keeps a pending request from holding the Context alive. If the
            // Context has been collected by the time the request fails, no error is shown.
            private WeakReference<Context> weakContext = new WeakReference<>(context);

            @Override
            public void onResponse(Call<EpisodeDescriptor> call, Response<EpisodeDescriptor> response) {
                // A non-2xx response is routed into onFailure with a fresh exception, so both
                // failure kinds share a single error path.
                if (response.isSuccessful()) mShowAudioPlayer.accept(response.body());
                else onFailure(call, new RuntimeException());
            }

            @Override
            public void onFailure(Call<EpisodeDescriptor> call, Throwable t) {
                Context context;
                if ((context = weakContext.get()) != null)
                    ElrenoLogger.showOopsError(context);
            }
        };
    }
}
