/*
 * Reports how much of one video was watched each time playback stops. When playback starts, the
 * player's current position is saved. When it stops, the position difference is sent as a Firebase
 * event, and spans of three seconds or more also send a PLAYED communication status for the
 * signed-in customer. The context and player are held weakly, so a collected player skips both
 * steps and a collected context skips all reporting.
 */
package elreno.module.video;

import android.content.Context;
import android.os.Bundle;

import com.google.android.exoplayer2.Player;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import java.lang.ref.WeakReference;

import elreno.manager.AuthenticationManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.service.retrofit.RetrofitCommunicationService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

final class ElrenoVideoAnalyticListener implements Player.EventListener {

    private final WeakReference<Context> weakContext;
    private final WeakReference<Player> weakPlayer;
    private final String mVideoId;

    /**
     * Media position in milliseconds at the last start of playback; it stays 0 until the first
     * start, so a stop before any start measures from the beginning.
     */
    private long mTimeStart = 0;

    ElrenoVideoAnalyticListener(Context context, Player player, String videoId) {
        this.weakContext = new WeakReference<>(context);
        this.weakPlayer = new WeakReference<>(player);
        this.mVideoId = videoId;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player player = weakPlayer.get();
        if(player != null) {
            if(isPlaying) {
                mTimeStart = player.getCurrentPosition();
            } else {
                sendAnalyticEvents(player);
            }
        }
    }

    private static final long THREE_SECONDS = 3000L;

    private void sendAnalyticEvents(Player player) {
        Context context = weakContext.get();
        if(context != null) {
            // Measured in media time, not wall time: starting at 10000 and stopping at 14500 gives
            // 4500, which passes the threshold.
            long duration = player.getCurrentPosition() - mTimeStart;
            if(duration >= THREE_SECONDS) {
                RetrofitCommunicationService retrofitCommunicationService = RetrofitFan360ServiceProvider
                        .getRetrofitServiceForClass(context, RetrofitCommunicationService.class);
                String customerId = AuthenticationManager.getInstance().getAuthenticatedCustomerId(context);
                retrofitCommunicationService
                        .updateCommunicationStatus(customerId, mVideoId, CustomerCommunicationStatusTypeCode.PLAYED)
                        .enqueue(ElrenoCallback.empty());
            }
            // Sent on every stop while the context lives, even below the threshold.
            FirebaseAnalyticsManager.getInstance(context).sendFirebaseEvent(
                    context.getString(R.string.ga_video_duration),
                    createAnalyticsBundle(mVideoId, duration));
        }
    }

    private Bundle createAnalyticsBundle(String videoId, long duration) {
        Bundle bundle = new Bundle();
        bundle.putLong("duration_watched", duration);
        bundle.putString("comm_id", videoId);
        return bundle;
    }
}
