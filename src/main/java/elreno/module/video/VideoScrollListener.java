package elreno.module.video;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to listen for scroll changes in a recyclerview and remove/add new videos that the user
 * can now see.
 */
public class VideoScrollListener extends RecyclerView.OnScrollListener {

    private List<ElrenoVideoViewListener> mVideoViewListeners = new ArrayList<>();
    /**
     * Stays an empty rect until setupBounds is called, so visibility checks before then are made
     * against empty bounds.
     */
    private Rect mScrollViewBounds = new Rect();

    /**
     * The one listener currently told to play, or null when none is.
     */
    private ElrenoVideoViewListener mVideoPlaying = null;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Re-evaluated on every scroll step and every scroll state change.
        playLatestVisibleVideo();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        playLatestVisibleVideo();
    }

    /**
     * Adds a new player to the scroll manager. Will only play the latest visible video.
     * @param elrenoVideoViewListener the video view that has a player setup for it
     */
    public void addVideo(ElrenoVideoViewListener elrenoVideoViewListener) {
        mVideoViewListeners.add(elrenoVideoViewListener);
        playLatestVisibleVideo();
    }

    /**
     * Removes a player from the scroll manager.
     * @param elrenoVideoViewListener the video view that is being removed
     */
    public void removeVideo(ElrenoVideoViewListener elrenoVideoViewListener) {
        // Removing a listener that was never added does nothing. If the removed one was playing,
        // the loop no longer sees it, so the change branch pauses it.
        mVideoViewListeners.remove(elrenoVideoViewListener);
        playLatestVisibleVideo();
    }

    /**
     * Sets up the bounds the scroll listener should pay attention to
     * @param recyclerView the view that should be used for bounds checking
     */
    public void setupBounds(View recyclerView) {
        recyclerView.getGlobalVisibleRect(mScrollViewBounds);
        playLatestVisibleVideo();
    }

    /**
     * Loops through a list of videos and plays the latest one visible on screen. If no video specified
     * is visible pause any video currently playing.
     */
    private void playLatestVisibleVideo() {
        // The last in-bounds listener in add order wins, even when several are visible.
        ElrenoVideoViewListener playing = null;
        // turn off the playing video if it is no longer visible
        for(ElrenoVideoViewListener videoViewHolder : mVideoViewListeners) {
            if(videoViewHolder.isInBounds(mScrollViewBounds)) {
                playing = videoViewHolder;
            } else if(mVideoPlaying == videoViewHolder) {
                // Paused as soon as it leaves bounds. Clearing it keeps the change branch from
                // pausing it twice.
                mVideoPlaying.setPlayWhenReady(false);
                mVideoPlaying = null;
            }
        }
        // pause a video that should not be playing
        if(playing != mVideoPlaying) {
            if(mVideoPlaying != null) {
                mVideoPlaying.setPlayWhenReady(false);
            }
            mVideoPlaying = playing;
            if(mVideoPlaying != null) {
                mVideoPlaying.setPlayWhenReady(true);
            }
        }
    }

    /**
     * Loops through a list of videos and plays the latest one visible on screen. If no video specified
     * is visible pause any video currently playing.
     * @param forcePlay if true this will start the current video playing again when it is still the
     *                  latest visible one.
     */
    public void playLatestVisibleVideo(boolean forcePlay) {
        ElrenoVideoViewListener playing = null;
        // turn off the playing video if it is no longer visible
        for(ElrenoVideoViewListener videoViewHolder : mVideoViewListeners) {
            if(videoViewHolder.isInBounds(mScrollViewBounds)) {
                playing = videoViewHolder;
            } else if(mVideoPlaying == videoViewHolder) {
                mVideoPlaying.setPlayWhenReady(false);
                mVideoPlaying = null;
            }
        }
        // pause a video that should not be playing
        if(playing != mVideoPlaying) {
            if(mVideoPlaying != null) {
                mVideoPlaying.setPlayWhenReady(false);
            }
            mVideoPlaying = playing;
            if(mVideoPlaying != null) {
                mVideoPlaying.setPlayWhenReady(true);
            }
        } else if (mVideoPlaying != null && forcePlay) {
            mVideoPlaying.setPlayWhenReady(true);
        }
    }
}
