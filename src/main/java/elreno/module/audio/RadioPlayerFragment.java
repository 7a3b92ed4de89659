/*
 * Full-screen player UI that drives RadioService and reflects its state. The episode arrives
 * through the arguments bundle from newInstance. onAttach starts the service and creates the
 * Handler, and init, called from onAttach and onCreateView once an episode is set, binds to the
 * service and starts a refresh loop. The service link finishes either immediately through
 * RadioService.getInstance or later in onServiceConnected. From then on onStateChanged updates the
 * controls, while the Handler loop redraws time and volume every 100 ms. User input reaches the
 * service through play, pause, seek and skip calls, and the audio stream through AudioManager.
 */
package elreno.module.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.EpisodeDescriptor;

import elreno.module.BaseModuleFragment;
import elreno.module.media.view.RadioService;
import elreno.util.EventUtil;
import elreno.util.SimpleUserSeekListener;
import elreno.view.SimpleAssetImageView;

/**
 * Handles user interaction of the RadioService
 */
public class RadioPlayerFragment extends BaseModuleFragment implements ServiceConnection, RadioService.OnRadioServiceStateChangedListener {
    /**
     * Skip offsets are signed millisecond deltas passed unchanged to updateCurrentProgress: 30 *
     * 1000 = 30000 forward, and 15 * -1000 = -15000 back.
     */
    private static final int SKIP_FORWARD_MS = 30 * 1000;
    private static final int SKIP_BACKWARD_MS = 15 * -1000;
    private static final String EPISODE_KEY = "episode";

    private RadioService mRadioService;
    /**
     * True only after bindService reported success. It prevents a second bind and makes sure
     * unbindService is called only while bound.
     */
    private boolean mServiceBound;
    private AudioManager mAudioManager;

    private EpisodeDescriptor mCurrentEpisode;

    // Top-level views
    private ImageButton mRewindButton;
    private ImageButton mSkipForwardButton;
    private ImageButton mMuteButton;
    private ImageButton mMaxVolumeButton;
    private ImageButton mMinimizeButton;

    private ToggleButton mPlayPauseButton;

    private TextView mTitleView;
    private TextView mLiveIndicator;
    private TextView mShowNameView;

    private SimpleAssetImageView mCoverView;

    private TextView mCurrentTimeView;
    private TextView mCountDownView;

    private SeekBar mVolumeSeekBar;
    private SeekBar mTimeSeekBar;

    // Misc
    private Handler mHandler;

    /**
     * Listeners and the updater are created once and kept in fields. Each evaluation of a method
     * reference yields a new object, so removeCallbacks needs this same Runnable instance to stop
     * the loop.
     */
    private final SeekBar.OnSeekBarChangeListener volumeSeekListener = new SimpleUserSeekListener(this::userChangedVolume);
    private final SeekBar.OnSeekBarChangeListener timeSeekListener = new SimpleUserSeekListener(this::userChangedCurrentTime);
    private final Runnable mTimeProgressUpdater = this::updateTimeProgress;

    public static RadioPlayerFragment newInstance(EpisodeDescriptor contentEpisode) {
        final Bundle argBundle = new Bundle();
        argBundle.putParcelable(EPISODE_KEY, contentEpisode);

        final RadioPlayerFragment fragment = new RadioPlayerFragment();
        fragment.setArguments(argBundle);
        return fragment;
    }

    @Override
    public void parseArguments(Bundle fragmentArgs) {
        // Read back under the key newInstance used, and set before delegating to the base class.
        mCurrentEpisode = fragmentArgs.getParcelable(EPISODE_KEY);
        super.parseArguments(fragmentArgs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.full_audio_player, container, false);
        mRewindButton = rootView.findViewById(R.id.rewindButton);
        mSkipForwardButton = rootView.findViewById(R.id.skipForwardButton);
        mMuteButton = rootView.findViewById(R.id.muteButton);
        mMaxVolumeButton = rootView.findViewById(R.id.maxVolumeButton);
        mMinimizeButton = rootView.findViewById(R.id.minimizeButton);

        mPlayPauseButton = rootView.findViewById(R.id.playPauseButton);

        mCoverView = rootView.findViewById(R.id.episodeImage);
        mTitleView = rootView.findViewById(R.id.titleTextView);

        mCurrentTimeView = rootView.findViewById(R.id.currentTimeTextView);
        mLiveIndicator = rootView.findViewById(R.id.liveIndicatorView);
        mVolumeSeekBar = rootView.findViewById(R.id.volumeSeekBar);
        mTimeSeekBar = rootView.findViewById(R.id.timeSeekBar);
        mCountDownView = rootView.findViewById(R.id.countDownTextView);
        mShowNameView = rootView.findViewById(R.id.showTitleTextView);

        mRewindButton.setOnClickListener(this::rewindClicked);
        mSkipForwardButton.setOnClickListener(this::skipForwardClicked);
        mMuteButton.setOnClickListener(this::muteClicked);
        mMaxVolumeButton.setOnClickListener(this::maxVolumeClicked);

        mMinimizeButton.setOnClickListener(this::minimizeClicked);
        mPlayPauseButton.setOnCheckedChangeListener(((compoundButton, isPlaying) -> playPauseClicked(isPlaying)));

        mVolumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener);
        mTimeSeekBar.setOnSeekBarChangeListener(timeSeekListener);
        mCoverView.setRetainImage(true);

        // Episode details and the service link are set up only once both a Context and an episode
        // exist.
        if (getContext() != null && mCurrentEpisode != null) {
            init(getContext());
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Starting the service, and not only binding to it, lets playback outlive the binding when
        // the fragment unbinds.
        context.startService(new Intent(getContext(), RadioService.class));
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A Handler created without a Looper posts to the current thread's looper, which here is
        // the thread calling onAttach.
        mHandler = new Handler();
        if (mCurrentEpisode != null) {
            init(context);
        }
    }

    @Override
    public Object getEnterTransition() {
        return new Slide();
    }

    @Override
    public Object getExitTransition() {
        return new Slide();
    }

    private void init(Context context) {
        mCoverView.loadExternalAsset(mCurrentEpisode.imageUrl);
        mTitleView.setText(mCurrentEpisode.title);
        if (TextUtils.isEmpty(mCurrentEpisode.showName)) {
            mShowNameView.setVisibility(View.GONE);
        } else {
            mShowNameView.setVisibility(View.VISIBLE);
            mShowNameView.setText(mCurrentEpisode.showName);
        }

        initRadioService(context);

        updateVolumeSlider();

        // A zero delay queues the first refresh at once. updateTimeProgress then reposts itself.
        mHandler.postDelayed(mTimeProgressUpdater, 0);
    }

    private void updateVolumeSlider() {
        int currentAudioLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxAudioLevel = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Scales the stream volume into the seek bar's range using float math. For example, a bar
        // max of 100, stream level 7 and stream max 15 give 700 / 15 = 46.67, which rounds to 47.
        int seekBarLevel = Math.round((float) mVolumeSeekBar.getMax() * currentAudioLevel / maxAudioLevel);
        mVolumeSeekBar.setProgress(seekBarLevel);
    }

    private void initRadioService(Context context) {
        if (mRadioService == null) {
            RadioService activeService = RadioService.getInstance();
            // With no running service and no binding yet, the toggle shows paused until the
            // service reports a state.
            if (activeService == null && !mServiceBound) {
                showPause();
            }
            if (!mServiceBound) {
                // BIND_AUTO_CREATE creates the service if it is not running. The connection is
                // finished in onServiceConnected.
                mServiceBound = context.bindService(new Intent(getContext(), RadioService.class), this, Context.BIND_AUTO_CREATE);
            }
            // This may still be null when no instance is running. The early return below then
            // leaves the rest of the wiring to onServiceConnected.
            mRadioService = activeService;
        }

        if (mRadioService == null) {
            return;
        }

        // An idle service goes through pause(), which also redraws the toggle as paused. A playing
        // or buffering one shows the play state.
        if (!mRadioService.isPlaying() && !mRadioService.isBuffering()) {
            pause();
        } else {
            showPlay();
        }
        mRadioService.addOnRadioServiceStateChangedListener(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder returned by RadioService is expected to be a RadioBinder, which exposes the
        // service instance.
        mRadioService = ((RadioService.RadioBinder) service).getService();
        mRadioService.addOnRadioServiceStateChangedListener(this);

        if (mCurrentEpisode != null) {
            if (mRadioService.isPlaying() || mRadioService.isBuffering()) {
                showPlay();
            }
            // The episode is handed to the service on every connection while one is set, whichever
            // state was shown above.
            mRadioService.setDataWithEpisode(mCurrentEpisode, true);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Android calls this when the service's process goes away, so the refresh loop is stopped
        // before the reference is cleared.
        mHandler.removeCallbacks(mTimeProgressUpdater);
        if (mRadioService != null) {
            // Unbinding also broadcasts the hide intent through minimizeClicked.
            unBindRadioService();
            mRadioService.removeOnRadioServiceStateChangedListener(this);
            mRadioService = null;
        }
    }

    @Override
    public void onStateChanged(RadioService.RadioServiceState state) {
        switch (state) {
            case PLAYING:
                hideErrorMessage();
                showPlay();
                break;
            case ERROR:
                // An error replaces the title and disables controls, then deliberately continues
                // into the paused display.
                showErrorMessage();
                // falls through to also show the paused state
            case PAUSED:
            case STOPPED:
                showPause();
                break;
            // Buffering shows a text in place of the time and marks the toggle as playing without
            // triggering playPauseClicked. This runs only when isValid() holds.
            case PREPARING:
                if (isValid()) {
                    mCurrentTimeView.setText(getString(R.string.radio_buffering_text));
                    changePlayPauseWithoutCallingListener(true);
                }
                break;
            // The service asked to shut down: unbind, which also sends the hide broadcast, then
            // stop it.
            case KILLING:
                killService();
        }

    }

    @Override
    public void onDestroy() {
        // Unbinding sends the hide broadcast before the binding is dropped. The Handler check
        // covers a fragment destroyed without onAttach having set it.
        unBindRadioService();
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimeProgressUpdater);
        }
        if (mRadioService != null) {
            mRadioService.removeOnRadioServiceStateChangedListener(this);
        }
        super.onDestroy();
    }

    private void showPlay() {
        // Requires mRadioService to be non-null. The play state always enables the service's
        // notification.
        mRadioService.setShowNotification(true);
        if (mPlayPauseButton != null) {
            changePlayPauseWithoutCallingListener(true);
        }
        // Live media has no position to seek, so the time, countdown and skip controls are hidden
        // and made unclickable.
        if (mRadioService.isMediaLive()) {
            mCountDownView.setVisibility(View.GONE);
            mLiveIndicator.setVisibility(View.VISIBLE);
            mCurrentTimeView.setVisibility(View.INVISIBLE);
            mSkipForwardButton.setVisibility(View.INVISIBLE);
            mRewindButton.setVisibility(View.INVISIBLE);
            mTimeSeekBar.setClickable(false);
            mRewindButton.setClickable(false);
            mSkipForwardButton.setClickable(false);
            // The seek bar is pinned full for live media, and updateTimeProgress leaves it alone
            // in that case.
            mTimeSeekBar.setProgress(mTimeSeekBar.getMax());
        } else {
            mCountDownView.setVisibility(View.VISIBLE);
            mLiveIndicator.setVisibility(View.INVISIBLE);
            mCurrentTimeView.setVisibility(View.VISIBLE);
            mSkipForwardButton.setVisibility(View.VISIBLE);
            mRewindButton.setVisibility(View.VISIBLE);
            mTimeSeekBar.setClickable(true);
            mRewindButton.setClickable(true);
            mSkipForwardButton.setClickable(true);
        }
    }

    /**
     * The title is replaced with the disabled text, and hideErrorMessage restores it from the
     * episode.
     */
    private void showErrorMessage() {
        mTitleView.setText(R.string.radio_disabled_text);
        mRewindButton.setEnabled(false);
        mSkipForwardButton.setEnabled(false);
        mPlayPauseButton.setEnabled(false);
        mCurrentTimeView.setVisibility(View.INVISIBLE);
        mTimeSeekBar.setVisibility(View.INVISIBLE);
    }

    private void hideErrorMessage() {
        // With no episode or an empty title, the title view is cleared rather than left showing
        // the error text.
        if (mCurrentEpisode != null && !TextUtils.isEmpty(mCurrentEpisode.title)) {
            mTitleView.setText(mCurrentEpisode.title);
        } else {
            mTitleView.setText("");
        }
        mRewindButton.setEnabled(true);
        mSkipForwardButton.setEnabled(true);
        mPlayPauseButton.setEnabled(true);
        mCurrentTimeView.setVisibility(View.VISIBLE);
        mTimeSeekBar.setVisibility(View.VISIBLE);
    }

    private void updateTimeProgress() {
        int secondsLeft;
        // Position and countdown are refreshed only while the service is playing. The volume sync
        // and the reposting below run on every tick.
        if (mRadioService != null && mRadioService.isPlaying()) {
            if (!mRadioService.isMediaLive()) {
                // Scales the service's progress to the bar. If it returns 0.25 and the bar max is
                // 1000, progress becomes 250.
                int progressBarValue = Math.round(mTimeSeekBar.getMax() * mRadioService.getMediaProgressAsPercent());
                mTimeSeekBar.setProgress(progressBarValue);
            }
            int currentSeconds = mRadioService.getMediaProgressInSeconds();
            // At zero seconds, the labels keep their last text, which may be the buffering message
            // set in onStateChanged.
            if (currentSeconds > 0) {
                mCurrentTimeView.setText(EventUtil.getTimeString(mRadioService.getMediaProgressInSeconds()));
                secondsLeft = mRadioService.getMediaTimeLeftInSeconds();
                if (secondsLeft > 0) {
                    mCountDownView.setVisibility(View.VISIBLE);
                    mCountDownView.setText(EventUtil.getTimeString(secondsLeft));
                } else {
                    mCountDownView.setVisibility(View.GONE);
                }
            }
        }
        // Resyncing the slider on every tick keeps it in step with volume changes made outside
        // this fragment.
        updateVolumeSlider();
        // The loop reposts itself every 100 ms unconditionally, and only removeCallbacks with this
        // Runnable stops it.
        mHandler.postDelayed(mTimeProgressUpdater, 100);
    }

    private void userChangedVolume(int newLevel, int oldLevel) {
        // Maps the slider ratio onto the stream range. With a stream max of 15, newLevel 50 and
        // oldLevel 100, 15 * 0.5 = 7.5 rounds to 8. Flags of 0 set the volume without showing the
        // system volume UI.
        int audioSeekLevel = Math.round(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * ((float) newLevel / oldLevel));
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioSeekLevel, 0);
    }

    private void userChangedCurrentTime(int newLevel, int oldLevel) {
        if (mRadioService != null) {
            // The seek bar value becomes a fraction for the service. For example, 30 out of 100
            // gives 0.3.
            float percentProgress = (float) newLevel / oldLevel;
            mRadioService.setMediaProgressPercentage(percentProgress);
        }
    }

    private void showPause() {
        if (mPlayPauseButton != null) {
            changePlayPauseWithoutCallingListener(false);
        }
    }

    private void play() {
        // Starting again while playing or buffering is skipped, so a repeated toggle does not
        // restart the stream.
        if (mRadioService.isPlaying() || mRadioService.isBuffering()) {
            return;
        }
        // The episode is loaded only when the service has no broadcast yet.
        if (!mRadioService.hasBroadcast()) {
            mRadioService.setDataWithEpisode(mCurrentEpisode, true);
        }
        mRadioService.startRadio();
    }


    private void pause() {
        // Only active playback is paused, but the toggle is redrawn as paused in every case.
        if (mRadioService.isPlaying() || mRadioService.isBuffering()) {
            mRadioService.pauseRadio();
        }
        showPause();
    }

    private void unBindRadioService() {
        // Any unbind also asks the receiver to dock or close the player. This happens even when no
        // binding exists.
        minimizeClicked(null);
        // Without a Context, unbinding is skipped and mServiceBound stays true.
        if (mServiceBound && getContext() != null) {
            getContext().unbindService(this);
            mServiceBound = false;
        }
    }

    private void killService() {
        unBindRadioService();
        if (mRadioService != null) {
            // Called after unbinding, because the fragment's own binding would otherwise keep the
            // service in use.
            mRadioService.stopSelf();
        }
    }

    /**
     * The listener is detached around setChecked so that redrawing the toggle from service state
     * does not call playPauseClicked and start or pause playback again.
     */
    private void changePlayPauseWithoutCallingListener(boolean bPlaying) {
        mPlayPauseButton.setOnCheckedChangeListener(null);
        mPlayPauseButton.setChecked(bPlaying);
        setPlayPauseCheckChangeListener();
    }

    private void setPlayPauseCheckChangeListener() {
        mPlayPauseButton.setOnCheckedChangeListener(((v, bPlaying) -> playPauseClicked(bPlaying)));
    }

    // Button click events //
    private void rewindClicked(View v) {
        if (mRadioService != null) {
            // A negative offset moves back 15 s. Nothing happens before the service reference is
            // known.
            mRadioService.updateCurrentProgress(SKIP_BACKWARD_MS);
        }
    }

    private void skipForwardClicked(View v) {
        if (mRadioService != null) {
            mRadioService.updateCurrentProgress(SKIP_FORWARD_MS);
        }
    }

    private void muteClicked(View v) {
        // Mute writes level 0 directly, and the slider is moved to match rather than waiting for
        // the next refresh tick.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        mVolumeSeekBar.setProgress(0);
    }

    private void maxVolumeClicked(View v) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        mVolumeSeekBar.setProgress(mVolumeSeekBar.getMax());
    }

    private void minimizeClicked(View v) {
        if (getContext() != null) {
            // RadioBroadcastReceiver handles this intent, when registered with
            // LocalBroadcastManager, by running its dock-or-close callback. The View argument is
            // unused, so unBindRadioService calls this with null.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(RadioBroadcastReceiver.buildHidePlayerIntent());
        }
    }

    private void playPauseClicked(boolean bPlaying) {
        if (!mServiceBound) {
            final Intent serviceIntent = new Intent(getContext(), RadioService.class);
            mServiceBound = getContext().bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        }
        if (mRadioService != null) {
            // An idle service follows the toggle: checked plays, unchecked pauses. If the service
            // is still connecting, the click only starts the binding and playback is not changed.
            if (!mRadioService.isPlaying() && !mRadioService.isBuffering()) {
                if (bPlaying) {
                    play();
                } else {
                    pause();
                }
            } else {
                // While playing or buffering, any toggle change pauses, whatever the new checked
                // state.
                pause();
            }
        }
    }
}
