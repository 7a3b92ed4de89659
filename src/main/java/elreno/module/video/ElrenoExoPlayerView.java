package elreno.module.video;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.video.VideoListener;
import com.melrera.elreno.core.R;

import elreno.module.audio.AudioHelper;
import elreno.module.audio.ElrenoAudioFocusType;

/**
 * Custom View for displaying videos in our app. This view can be set to autoplay and to
 * start with volume on or off. It can also open the video in a fullscreen activity.
 */
public class ElrenoExoPlayerView extends FrameLayout
    implements AudioManager.OnAudioFocusChangeListener {

  /**
   * One timeout is used both for PlayerView's own controller timeout and for the manual hide
   * posted by this view.
   */
  private static final int CONTROLS_TIMEOUT_MS = 1500;

  private PlayerView mPlayerView;
  private ToggleButton mMuteButton;
  private DefaultTimeBar mSeekView;
  private View mReplayButton;
  private ImageButton mFullScreenButton;

  // The actual controlling view for the player, ie., the seek bar, mute and fullscreen buttons
  private View mControllerLayout;

  // The key used to store this player into the map for reuse later on.
  private String mUniqueVideoId;
  // Whether the video should play as soon as the player is ready.
  private boolean mShouldVideoPlay;
  // Used to prevent hiding the controls while the user is scrubbing through the video.
  private boolean mIsScrubProcessed = true;
  // True if the player should be released when the view is released
  private boolean mReleasePlayer = true;
  // The url for which this view will display a video
  private String mVideoUrl;
  private AudioManager mAudioManager;

  // Whether the layout transition should occur or not.
  private boolean mDisableLayoutTransition;

  // True if the player has been setup
  private boolean mIsPlayerSetup;
  // Used to save the seek position if the player view is paused and played again.
  private long mSeekPos;

  /**
   * Created in a field initializer so it exists before any player is attached. The same instance
   * must be passed to addListener and removeListener.
   */
  private final Player.EventListener mPlayStatusListener = createPlayerListener();
  /**
   * Kept as a field so removeCallbacks cancels exactly the Runnable that postDelayed scheduled.
   */
  private final Runnable mHideControls = () -> hideController();

  private FullScreenCallback mFullScreenCallback = null;
  private VideoListener mVideoListener;

  public interface FullScreenCallback {
    void exitFullScreen();
  }

  public ElrenoExoPlayerView(Context context) {
    this(context, null);
  }

  public ElrenoExoPlayerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ElrenoExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public ElrenoExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    // The layout must be inflated before any findViewById below.
    inflate(context, R.layout.elreno_exo_player, this);

    // Defaults when an attribute is absent: autoPlay false, startMuted true, disableControlFade
    // false.
    TypedArray array = context.getTheme().obtainStyledAttributes(
        attrs, R.styleable.ElrenoExoPlayerView, 0, 0);
    mShouldVideoPlay =
        array.getBoolean(R.styleable.ElrenoExoPlayerView_autoPlay, false);
    boolean defaultToMuted =
        array.getBoolean(R.styleable.ElrenoExoPlayerView_startMuted, true);
    mDisableLayoutTransition =
        array.getBoolean(R.styleable.ElrenoExoPlayerView_disableControlFade, false);
    array.recycle();

    mPlayerView = findViewById(R.id.exoPlayerView);
    // Must run after the attributes are read, because initViews reads mDisableLayoutTransition.
    initViews();

    // The change listener is attached only in setupPlayerView, so this sets the button without
    // requesting or abandoning audio focus.
    mMuteButton.setChecked(defaultToMuted);
    // Init the audio manager which is responsible for creating audio focus
    mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
  }

  /**
   * Do the one time initialization for the controls and visibility handling.
   */
  private void initViews() {
    mMuteButton = findViewById(R.id.muteButton);
    mSeekView = findViewById(R.id.exo_progress);
    mReplayButton = findViewById(R.id.restartButton);
    mFullScreenButton = findViewById(R.id.fullscreenButton);
    mControllerLayout = findViewById(R.id.exoPlayerControlLayout);

    mPlayerView.setControllerShowTimeoutMs(CONTROLS_TIMEOUT_MS);
    mPlayerView.setControllerVisibilityListener(this::controlVisibilityListener);
    // While the video is not playing, taps leave the controls shown. updateControllerVisibility
    // enables hide-on-touch only during playback.
    mPlayerView.setControllerHideOnTouch(false);

    if (mDisableLayoutTransition) {
      mPlayerView.setLayoutTransition(null);
    }
    else {
      mPlayerView.setLayoutTransition(new LayoutTransition());
    }

    mSeekView.addListener(createScrubListener());
    mFullScreenButton.setOnClickListener(this::fullScreenClicked);
  }

  /**
   * Show the exoplayer view for the given url, if there was a player previously cached with
   * this same key then don't create another player. If none was created then set up the  player
   * view and create the player. Make that player cacheable for a future call to be called
   * with the same video key.
   *
   * @param videoUrl       the url for which this player should display.
   * @param uniqueVideoKey the key that identifies this player.
   * @return the player setup within this view.
   */
  public PlayerView setupPlayerView(String videoUrl, String uniqueVideoKey) {
    // A repeat call on an already set-up view keeps the original url and id. It only resumes when
    // detached and seeks to mSeekPos.
    if (!mIsPlayerSetup) {
      this.mVideoUrl = videoUrl;
      this.mUniqueVideoId = uniqueVideoKey;
      // Grab a new player if one was already created for this key.
      Player player = ElrenoExoPlayerHelper.getCachedPlayerView(uniqueVideoKey);
      if (player == null) {
        // Create a new player as this view-video id was not cached by a view previously
        player = ElrenoExoPlayerHelper.createAdaptivePlayer(getContext(), Uri.parse(videoUrl),
            uniqueVideoKey);
      }
      else {
        // Preserve the seek position for the new player.
        mSeekPos = player.getContentPosition();
      }
      // The view owns this player again, so release() frees it unless cachePlayer hands it off
      // first.
      mReleasePlayer = true;

      // Added once per setup; pause() removes it and resume() adds it back.
      player.addListener(mPlayStatusListener);
      player.setPlayWhenReady(mShouldVideoPlay);

      mMuteButton.setOnCheckedChangeListener(this::onMuteButtonCheckChanged);
      mReplayButton.setOnClickListener(this::restartClicked);

      // Connect the player to the view
      mPlayerView.setPlayer(player);
      if (mVideoListener != null) {
        ExoPlayer.VideoComponent videoComponent = ((ExoPlayer) player).getVideoComponent();
        if (videoComponent != null) {
          videoComponent.addVideoListener(mVideoListener);
        }
      }
      // Set the default muted state
      toggleMute(mMuteButton.isChecked());

      this.mIsPlayerSetup = true;
      // The controls reflect the intended play state before the first onIsPlayingChanged arrives.
      updateControllerVisibility(mShouldVideoPlay);
    }
    else {
      // If the player was paused then resume it with the last known seek position.
      if (!mPlayerView.isAttachedToWindow()) {
        resume();
      }
      if (mPlayerView.getPlayer() != null) {
        // mSeekPos is the position saved by pause(), or the cached player's position; it is 0 if
        // neither was recorded.
        mPlayerView.getPlayer().seekTo(mSeekPos);
      }
    }
    return mPlayerView;
  }

  /**
   * We mute the audio for this player when another audio source comes into focus (ie. user is watching a video, spotify
   * starts playing). The same is true for if another video takes audio focus.
   * <p>
   * This method is called when audio focus is gained or lost from another audio source or video on screen
   * <p>
   * AUDIOFOCUS_GAIN = 1;
   * AUDIOFOCUS_GAIN_TRANSIENT = 2;
   * AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK = 3;
   * <p>
   * AUDIOFOCUS_LOSS = -1;
   * AUDIOFOCUS_LOSS_TRANSIENT = -2
   * AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK = -3;
   */
  @Override
  public void onAudioFocusChange(int focusChange) {
    // Focus gain restores full volume, a full or transient loss mutes, and a duckable loss drops
    // to 0.2. Other codes are ignored.
    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
      case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
      case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
        unMute();
        break;
      case AudioManager.AUDIOFOCUS_LOSS:
        mute();
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        toggleMute(true);
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        duckAudio();
        break;
      default:
        break;
    }
  }

  /**
   * Set the callback return when and if the user hits the fullscreen button.
   * See {@link FullScreenCallback#exitFullScreen()}. Update the icon to reflect the current view's
   * state. ie. if this view declares that it should be fullscreen we should show that the button
   * allows the user to exit fullscreen. And it if denotes that it should not be in fullscreen
   * the if the user taps the button it will goto a new activity.
   *
   * @param fullScreenCallback called by activity in fullscreen to allow exiting fullscreen.
   */
  public void setFullScreenCallback(FullScreenCallback fullScreenCallback) {
    // An exit icon shows only while a callback is set, which is when the view is in fullscreen.
    if (fullScreenCallback != null) {
      mFullScreenButton.setImageDrawable(ContextCompat.getDrawable(getContext(),
          R.drawable.ic_fullscreen_exit));
    }
    else {
      mFullScreenButton.setImageDrawable(ContextCompat.getDrawable(getContext(),
          R.drawable.ic_fullscreen));
    }
    this.mFullScreenCallback = fullScreenCallback;
  }

  public void setOnMeasureCallback(VideoMeasuredCallback videoMeasuredCallback) {
    // With no player attached yet, the listener is stored and setupPlayerView registers it.
    VideoListener previousListener = mVideoListener;
    mVideoListener = createVideoListener(videoMeasuredCallback);
    if (mPlayerView.getPlayer() != null) {
      ExoPlayer.VideoComponent videoComponent = ((ExoPlayer) mPlayerView.getPlayer()).getVideoComponent();
      if (videoComponent != null) {
        if (previousListener != null) {
          videoComponent.removeVideoListener(previousListener);
        }
        videoComponent.addVideoListener(mVideoListener);
      }
    }
  }

  public void removeOnMeasureCallback() {
    if (mPlayerView.getPlayer() != null) {
      ExoPlayer.VideoComponent videoComponent = ((ExoPlayer) mPlayerView.getPlayer()).getVideoComponent();

      if (videoComponent != null) {
        videoComponent.removeVideoListener(mVideoListener);
      }
      // The stored listener is cleared only when a player is attached.
      mVideoListener = null;
    }
  }

  private VideoListener createVideoListener(VideoMeasuredCallback videoMeasuredCallback) {
    return new VideoListener() {
      @Override
      public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                     float pixelWidthHeightRatio) {
        // For example, 1920x1080 gives about 1.78. A height of 0 yields Infinity or NaN from the
        // float division rather than throwing.
        videoMeasuredCallback.onVideoMeasured((float) width / (float) height);
      }
    };
  }

  /**
   * Shows the controls while the video is playing. When it is not playing the controls are
   * hidden, unless the user is scrubbing.
   *
   * @param videoIsPlaying if true the controls will be shown else hidden
   */
  private void updateControllerVisibility(boolean videoIsPlaying) {
    if (videoIsPlaying) {
      mPlayerView.setControllerHideOnTouch(true);
      // Hide the visible controls again after a set amount of time.
      if (mPlayerView.isControllerVisible()) {
        // Only needed when the controls are already showing; otherwise the visibility listener
        // schedules the hide.
        postDelayed(mHideControls, CONTROLS_TIMEOUT_MS);
      }
      mSeekView.setVisibility(VISIBLE);
      mMuteButton.setVisibility(VISIBLE);
      mReplayButton.setVisibility(VISIBLE);
      mFullScreenButton.setVisibility(VISIBLE);
      mControllerLayout.setBackground(ResourcesCompat.getDrawable(getResources(),
          R.color.exo_player_controls_background, null));
    }
    else {
      mPlayerView.setControllerHideOnTouch(false);
      // While a scrub is in progress, the controls stay visible even though playback stopped.
      // onSeekProcessed resets the flag.
      if (mIsScrubProcessed) {
        mSeekView.setVisibility(INVISIBLE);
        mMuteButton.setVisibility(INVISIBLE);
        mReplayButton.setVisibility(INVISIBLE);
        mFullScreenButton.setVisibility(INVISIBLE);
        mControllerLayout.setBackground(null);
      }
    }
  }

  private void updateKeepAwakeFlags(boolean videoIsPlaying) {
    // Requires the view's context to be an AppCompatActivity; any other context throws
    // ClassCastException here.
    AppCompatActivity activity = (AppCompatActivity) getContext();
    if (activity != null) {
      if (videoIsPlaying) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
      else {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    }
  }

  /**
   * @return True if the unmute was successful, false if the user pressed mute and the video was muted.
   */
  public boolean unMute() {
    // If the button is toggled then reset it to untoggled, and invert the audio state to audio output.
    if (mMuteButton.isChecked()) {
      // With the change listener attached, this requests audio focus and sets the volume through
      // onMuteButtonCheckChanged.
      mMuteButton.setChecked(false);
      return true;
    }
    else {
      // The button is already unmuted, so the volume is set directly without a new focus request.
      toggleMute(false);
      return false;
    }
  }

  public void mute() {
    // If the button is not selected, select it which calls the listener which turns off audio output.
    mMuteButton.setChecked(true);
  }

  public void pause() {
    // No need to perform any operation if we never setup a view.
    if (this.mIsPlayerSetup) {
      Player player = mPlayerView.getPlayer();
      if (player != null) {
        // Remembers whether playback was running so resume() restores the same state.
        mShouldVideoPlay = player.isPlaying();
        // Playback is stopped only while this view owns the player.
        if (mReleasePlayer) {
          player.setPlayWhenReady(false);
        }
        // setupPlayerView reuses this position when the view is set up again.
        mSeekPos = player.getCurrentPosition();
        player.removeListener(mPlayStatusListener);
      }
    }
  }

  public void resume() {
    // Resuming reclaims ownership, so a later release() frees the player.
    this.mReleasePlayer = true;
    if (this.mIsPlayerSetup) {
      Player player = mPlayerView.getPlayer();
      if (player == null) {
        // Pull the last cached player for this ID.
        player = ElrenoExoPlayerHelper.getCachedPlayerView(mUniqueVideoId);
      }
      if (player != null) {
        mPlayerView.setPlayer(player);
        toggleMute(mMuteButton.isChecked());

        player.setPlayWhenReady(mShouldVideoPlay);
        // Add back the listenner
        player.addListener(mPlayStatusListener);
      }
    }
    else if (!TextUtils.isEmpty(mVideoUrl) && !TextUtils.isEmpty(mUniqueVideoId)) {
      // Attempt to setupPlayerView the player view to allow resuming the video.
      setupPlayerView(mVideoUrl, mUniqueVideoId);
    }
  }

  /**
   * Release up any resources as this view will no longer be used.
   */
  public void release() {
    if (this.mIsPlayerSetup) {

      // Owned: free the player, drop any cache entry and give up audio focus.
      if (mReleasePlayer) {
        if (mPlayerView.getPlayer() != null) {
          mPlayerView.getPlayer().removeListener(mPlayStatusListener);
          mPlayerView.getPlayer().release();
          updateKeepAwakeFlags(false);
        }
        ElrenoExoPlayerHelper.removeCachedPlayerView(this.mUniqueVideoId);
        // This leaves the button muted, so the next setup starts silent.
        mMuteButton.setChecked(true);
        // Release audio focus.
        AudioHelper.abandonAudioFocus(mAudioManager, this);
      }
      else {
        // Not owned: the player was handed off and stays alive. Only its play state is kept, and
        // ownership is restored for the next setup.
        if (mPlayerView.getPlayer() != null) {
          mShouldVideoPlay = mPlayerView.getPlayer().isPlaying();
        }
        mReleasePlayer = true;
      }
      // The next setupPlayerView or resume() rebuilds the view.
      mIsPlayerSetup = false;
    }
  }

  /**
   * Called when a fullscreen video is returning to the view its associated with. This method
   * prevents the a new player from being created and having the exact same player to be used
   * in different layouts.
   */
  public void cachePlayer() {
    if (mPlayerView.getPlayer() != null) {
      // Stored under this view's id; the helper also stops playback. The cleared flags mean
      // pause() and release() here leave the handed-off player alone.
      ElrenoExoPlayerHelper.cachePlayer(mUniqueVideoId, mPlayerView.getPlayer());
      mPlayerView.getPlayer().removeListener(mPlayStatusListener);
      mPlayerView.setPlayer(null);
      mIsPlayerSetup = false;
      mReleasePlayer = false;
    }
  }

  public void setPlayWhenReady(boolean shouldVideoPlay) {
    // Before setup only the flag is kept, and setupPlayerView applies it to the player.
    if (this.mIsPlayerSetup && mPlayerView.getPlayer() != null) {
      mPlayerView.getPlayer().setPlayWhenReady(shouldVideoPlay);
    }
    this.mShouldVideoPlay = shouldVideoPlay;
  }

  /**
   * Sets the audio state of the exoplayer. If true is passed then the audio will be muted.
   * If passed false will unmute the player and re-enable the audio output.
   *
   * @param isMuted if true will turn off audio output
   */
  private void toggleMute(final boolean isMuted) {
    if (mPlayerView.getPlayer() != null) {
      ExoPlayer.AudioComponent audioComponent = ((ExoPlayer) mPlayerView.getPlayer()).getAudioComponent();
      if (audioComponent != null) {
        // 0 is silent and 1 is full volume; ducking uses 0.2 instead.
        audioComponent.setVolume(isMuted ? 0 : 1);
      }
    }
  }

  public void onMuteButtonCheckChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      toggleMute(true);
      // We don't manage audio focus for when the video is muted,
      // release audio focus.
      AudioHelper.abandonAudioFocus(mAudioManager, this);
    }
    else {
      // The view wants to get audio focus before playing sound.
      int status = AudioHelper.requestAudioFocus(mAudioManager, this, ElrenoAudioFocusType.VIDEO);
      // If focus is granted, then unmute, if the request failed then mute. When some other app
      // abandons audio related focus the focus callbacks will fire.
      if (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
        // The button is already unchecked here, so unMute() takes the direct-volume path and does
        // not re-enter this listener.
        unMute();
      }
      else if (status == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
        // This re-checks the button, which re-enters this listener with isChecked true and
        // abandons focus. Any other status leaves the volume unchanged.
        mute();
      }
    }
  }

  public boolean isVideoInBounds(Rect scrollBounds) {
    boolean result = false;
    Rect currentView = new Rect();
    this.getGlobalVisibleRect(currentView);
    // The view must lie strictly inside the bounds, and a shared edge counts as out. For example,
    // bounds 0..1000 and view 0..400 give false because 0 is not greater than 0. Null bounds
    // always give false.
    if (scrollBounds != null && currentView.top > scrollBounds.top
        && currentView.bottom < scrollBounds.bottom) {
      result = true;
    }
    return result;
  }

  /**
   * When our view loses {@link AudioManager#AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK} due to another
   * type of media being played. Reduces the volume of the stream for this exoPlayer.
   */
  private void duckAudio() {
    if (mPlayerView.getPlayer() != null) {
      ExoPlayer.AudioComponent audioComponent = ((ExoPlayer) mPlayerView.getPlayer()).getAudioComponent();
      if (audioComponent != null) {
        audioComponent.setVolume(AudioHelper.DUCK_VOLUME);
      }
    }
  }

  /**
   * Create the listener for the exo player which marks finished seeks and updates the controls
   * and keep awake flags when the playing state changes.
   *
   * @return the listener for the exo player's status.
   */
  private Player.EventListener createPlayerListener() {
    return new Player.EventListener() {
      @Override
      public void onSeekProcessed() {
        // Once a seek finishes, stopping playback may hide the controls again.
        mIsScrubProcessed = true;
      }

      @Override
      public void onIsPlayingChanged(boolean isPlaying) {
        updateControllerVisibility(isPlaying);
        updateKeepAwakeFlags(isPlaying);
      }
    };
  }

  private TimeBar.OnScrubListener createScrubListener() {
    return new TimeBar.OnScrubListener() {
      @Override
      public void onScrubStart(TimeBar timeBar, long position) {
        // Only the start of a scrub clears the flag; move and stop leave it alone until
        // onSeekProcessed.
        mIsScrubProcessed = false;
      }

      @Override
      public void onScrubMove(TimeBar timeBar, long position) {

      }

      @Override
      public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {

      }
    };
  }

  /**
   * Listener for resetting the video to start over.
   *
   * @param v the repeat button which was clicked.
   */
  private void restartClicked(View v) {
    Player player = mPlayerView.getPlayer();
    if (player != null) {
      // Seeking to the start keeps the current playWhenReady, so a paused video stays paused.
      player.seekTo(0);
    }
  }

  private void controlVisibilityListener(int visibility) {
    // Any other visibility, or a player that is not playing, cancels a pending hide.
    if (visibility == View.VISIBLE && mIsPlayerSetup && mPlayerView.getPlayer().isPlaying()) {
      postDelayed(mHideControls, CONTROLS_TIMEOUT_MS);
    }
    else {
      removeCallbacks(mHideControls);
    }
  }

  private void hideController() {
    // Hides only during playback, so a paused video keeps its controls on screen.
    if (this.mIsPlayerSetup && mPlayerView.getPlayer().isPlaying()) {
      mPlayerView.hideController();
    }
  }

  /**
   * The fullscreen button has 2 different modes. It actually differs between this being the view
   * being used in the fullscreen mode.
   * <p>
   * 1) If this view is being displayed normally and the user taps the fullscreen button then
   * we create a new activity with this view being it's contentview.
   * <p>
   * 2) If this view is being displayed in fullscreen and the user taps the fullscreen button then
   * we notify the {@link FullScreenCallback} that it should finish.
   *
   * @param v the fullscreen {@link ImageButton}
   */
  private void fullScreenClicked(View v) {
    // Pause and cache the exoplayer so the other view can reuse it
    cachePlayer();
    // In both branches the player was cached first, so the other view finds it under
    // mUniqueVideoId.
    if (mFullScreenCallback != null) {
      mFullScreenCallback.exitFullScreen();
      // Null the fullscreen if it is being shown from the activity
      this.setFullScreenCallback(null);
    }
    else {
      getContext().startActivity(
          ElrenoExoPlayerHelper.getFullScreenIntent(getContext(),
              this.mVideoUrl, this.mUniqueVideoId));
    }
  }

  public void setOrientation(int orientation) {
    // Checks the orientation of the screen
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // Landscape fits the video to the height and portrait to the width. Other orientations keep
      // the current resize mode.
      mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
    }
    else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
    }
  }

}
