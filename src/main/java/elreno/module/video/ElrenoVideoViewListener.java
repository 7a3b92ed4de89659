package elreno.module.video;

import android.graphics.Rect;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Contract for a video cell driven by VideoScrollListener. isInBounds is called on every scroll,
 * and setPlayWhenReady starts or pauses, so at most one cell plays.
 */
public interface ElrenoVideoViewListener {

    /**
     * Sets up the player view to play
     * @return a {@link PlayerView} that is ready to be setup with a data source
     */
    PlayerView setupPlayer();

    /**
     * Releases the player from the player view in order to allocate room for other videos.
     */
    void releasePlayer();

    /**
     * Function to check if view is in bounds and should be allowed to play
     * @param scrollViewBounds the bounds of the recyclerview
     * @return true if the video view is within the visible bounds
     */
    boolean isInBounds(Rect scrollViewBounds);

    /**
     * After a scroll change sets the player to start playing it's video
     * @param playWhenReady true if the video should start playing
     */
    void setPlayWhenReady(boolean playWhenReady);

    /**
     * called when the activity is paused. Stop video and relinquish player from view
     */
    void onPause();

    /**
     * called when the activity is resumed. Should restart video and setup the player view
     */
    void onResume();
}
