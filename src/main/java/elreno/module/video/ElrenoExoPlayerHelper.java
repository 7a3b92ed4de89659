package elreno.module.video;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.util.Util;

import java.util.HashMap;
import java.util.Map;

import elreno.setting.ElrenoSettings;

/**
 * Class which handles building up the cached player responsible for playing video. As well as
 * holding a key-value store of all currently cached players. Provides methods for building
 * the intent needed to display the fullscreen view. And also provides utility methods
 * for determining if a video should autoplay in respect to settings and Wifi.
 */

public class ElrenoExoPlayerHelper {

    /**
     * This key carries the unique video id in the intent, not the player itself; the player stays
     * in the static map.
     */
    static final String CACHED_PLAYER_KEY = "cached_player_key";
    static final String VIDEO_URL_KEY = "video_url_key";
    // This map is used for handling the multiple video views that could be in a scroll view.
    // You could only practically ever need to keep one view cached but since the views are scrolling
    // we do cache multiple ones.
    private static Map<String, Player> cachedPlayerViews = new HashMap<>();

    /**
     * We only want static methods here that are responsible for retrieving, creating or
     * release any players. This prevents any inconsistent states for the player being cached etc.
     */
    private ElrenoExoPlayerHelper() {
    }

    /**
     * Returns the player associated with the given id. Will remove the player id from the map
     * if it did exist.
     *
     * @param uniqueVideoId the key associated with the player to retrieve.
     * @return the previously cached {@link Player} or null if one was not cached.
     */
    static Player getCachedPlayerView(String uniqueVideoId) {
        // Removing on read means a cached player can be claimed only once. A second lookup with
        // the same id returns null, and that caller builds a new player. A null id always misses.
        if (uniqueVideoId != null && cachedPlayerViews.containsKey(uniqueVideoId)) {
            return cachedPlayerViews.remove(uniqueVideoId);
        }
        return null;
    }

    /**
     * Will remove the player from the cache with the given id if it existed.
     *
     * @param uniqueVideoId the id of the player to remove from the cache.
     */
    static void removeCachedPlayerView(String uniqueVideoId) {
        // A null id is ignored, matching getCachedPlayerView.
        if (uniqueVideoId != null) {
            cachedPlayerViews.remove(uniqueVideoId);
        }
    }

    /**
     * Creates a {@link Player} which uses an adaptive track selection with a
     * {@link DefaultTrackSelector} and a media source built for the given uri.
     * <p>
     * This setup creates an adaptive bit rate stream which results in the quality
     * changing with the available bandwidth.
     *
     * @param context       the context
     * @param uri           the location of the video.
     * @param uniqueVideoId the id associated with this new player.
     * @return a new exoplayer.
     */
    static Player createAdaptivePlayer(Context context, Uri uri, String uniqueVideoId) {
        // Create the track selection factory
        ExoTrackSelection.Factory adaptiveTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        // Create a trackselector
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(adaptiveTrackSelectionFactory);
        // Create loadcontrol
        LoadControl loadControl = new DefaultLoadControl.Builder().createDefaultLoadControl();

        // Set to prefer extension renderers over default decoders
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        // With this mode, extension renderers packaged in the app are tried before the platform
        // decoders.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        // Create the player
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        // An unsupported content type throws IllegalStateException from here, before the player is
        // prepared.
        MediaSource videoSource = buildMediaSource(uri, context);
        // Prepare the media source so we begin buffer and get video metadata
        player.prepare(videoSource);
        // The id is passed along so analytics events can be tied to this video.
        player.addListener(new ElrenoVideoAnalyticListener(context, player, uniqueVideoId));

        return player;
    }

    /**
     * Stop playing the video for this exo player and keep it in the cache for later use.
     *
     * @param uniqueVideoId the id to associate with this exo player.
     * @param exoPlayer     the player to save for later use.
     */
    static void cachePlayer(String uniqueVideoId, Player exoPlayer) {
        // A player already stored under this id is replaced, not released.
        cachedPlayerViews.put(uniqueVideoId, exoPlayer);
        // The player stays prepared, so its position survives while it sits in the cache.
        exoPlayer.setPlayWhenReady(false);
    }

    /**
     * Create the intent the start the fullscreen activity for the video specified by the given
     * url and id.
     *
     * @param context       the context
     * @param videoUrl      the url to the video to show
     * @param uniqueVideoId the id associated with the videos current player.
     * @return the intent to start the fullscreen activity.
     */
    public static Intent getFullScreenIntent(Context context, String videoUrl, String uniqueVideoId) {
        // Only the url and id go through the intent. The player object cannot travel in a Bundle,
        // so the receiving view looks it up by id.
        Intent intent = new Intent(context, ExoPlayerFullscreenActivity.class);
        Bundle extras = new Bundle();
        extras.putString(CACHED_PLAYER_KEY, uniqueVideoId);
        extras.putString(VIDEO_URL_KEY, videoUrl);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * We dont want to waste the users time spewing mobile data when playing videos on mobile.
     * Determine based on whether the user is leveraging mobile data or on Wifi AND if they have
     * enabled previews on mobile data if we should display this video.
     *
     * @param context the context
     * @return True if the video should autoplay, False if we shouldn't show the video
     */
    public static boolean shouldAutoPlay(Context context) {
        boolean wifiPreviews = ElrenoSettings.INSTANCE.getAutoPlayOnMobile(context);
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Autoplay is allowed on any unmetered network, or on a metered one when the setting is
        // on. For example, metered with the setting off gives false; unmetered gives true whatever
        // the setting.
        return !connectivityManager.isActiveNetworkMetered() || wifiPreviews;
    }

    /**
     * Checks if the media is a dash, hls, ss or progressive stream and builds the appropriate
     * {@link MediaSource}
     *
     * @param uri     the location of the stream to build.
     * @param context the context
     * @return the media source built for the stream or an IllegalStateException for unknown types
     */
    private static MediaSource buildMediaSource(Uri uri, Context context) {
        // With no override extension, the type is inferred from the uri path, and anything
        // unrecognised becomes TYPE_OTHER, so every uri reaches one of the four cases.
        @C.ContentType int type = Util.inferContentType(uri, null);
        switch (type) {
            // All four source types read through the same ElrenoVideoCache.getInstance(context)
            // factory.
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(
                        ElrenoVideoCache.getInstance(context)).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        ElrenoVideoCache.getInstance(context)).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(
                        ElrenoVideoCache.getInstance(context)).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(
                        ElrenoVideoCache.getInstance(context)).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }
}
