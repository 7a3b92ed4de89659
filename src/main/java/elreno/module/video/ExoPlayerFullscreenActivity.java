package elreno.module.video;

import android.content.res.Configuration;
import android.os.Bundle;

import com.melrera.elreno.core.R;

import elreno.module.BaseElrenoActivity;

/**
 * Activity responsible for displaying the {@link ElrenoExoPlayerView} in fullscreen. The view
 * here is a clone of the {@link ElrenoExoPlayerView} that was current when fullscreen was enabled.
 * Uses the {@link elreno.module.video.ElrenoExoPlayerHelper#CACHED_PLAYER_KEY} to retrieve the
 * {@link com.google.android.exoplayer2.SimpleExoPlayer} associated with these views. Sets this
 * cloned {@link ElrenoExoPlayerView} to the internal player created. This view will have the
 * {@link elreno.module.video.ElrenoExoPlayerView.FullScreenCallback} which allows it to signal
 * to the media view from this activity that the video is no longer in fullscreen. Listens for
 * rotation changed and sets the resize mode of the video here.
 */
public class ExoPlayerFullscreenActivity extends BaseElrenoActivity {

  private ElrenoExoPlayerView mPlayerView;
  private boolean mIsPaused = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.elreno_full_screen_exo_player);
    mPlayerView = findViewById(R.id.playerView);

    String uniqueVideoId = getIntent().getStringExtra(ElrenoExoPlayerHelper.CACHED_PLAYER_KEY);
    String videoUrl = getIntent().getStringExtra(ElrenoExoPlayerHelper.VIDEO_URL_KEY);
    // The id is the key under which the inline view cached its player, so the player is reused
    // from the cache rather than built again; a new one is created only on a cache miss.
    mPlayerView.setupPlayerView(videoUrl, uniqueVideoId);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Set on every start because onPause clears it. This restores both the exit icon and the path
    // back to finish().
    mPlayerView.setFullScreenCallback(this::finish);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Skipped on first start, where setupPlayerView has already applied the play state.
    if (mIsPaused) {
      mPlayerView.resume();
      mIsPaused = false;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    mIsPaused = true;
    // This hands the player back to the helper's cache under the same id so the inline view can
    // pick it up. It also clears the view's setup flag and stops playback.
    mPlayerView.cachePlayer();
    mPlayerView.pause();
    // Clear the full screen callback so when we return to the parent activity
    // we don't call into the finished child activity.

    mPlayerView.setFullScreenCallback(null);
    mPlayerView.removeOnMeasureCallback();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // onPause already cached the player and cleared the setup flag, so this does not free the
    // player the inline view will take back.
    mPlayerView.release();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

    super.onConfigurationChanged(newConfig);

    // Checks the orientation of the screen
    mPlayerView.setOrientation(newConfig.orientation);
  }
}
