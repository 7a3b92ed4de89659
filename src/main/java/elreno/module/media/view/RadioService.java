/*
 * Plays one audio stream or playlist through a single MediaPlayer inside an Android service that
 * can be both started and bound. Playlist URLs ending in .pls or .m3u are fetched through Retrofit
 * and parsed, and only the first entry is prepared; plain URLs are prepared directly. Commands
 * arrive from start intents, bound callers, audio focus changes and a connectivity receiver, and
 * all of them end in startRadio or stopRadio. Those methods drive the player, notify listeners and
 * refresh the foreground notification. Preparation is asynchronous: prepareMediaPlayerWithPath
 * calls prepareAsync, and onPrepared starts playback only if mPlayOnPrepare is still set. For
 * non-live media the position is saved per broadcast id on pause or source switch and restored by
 * seeking at start, and a one-shot alarm sends ACTION_KILL back to the service at the broadcast's
 * end time.
 */
package elreno.module.media.view;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import com.melrera.elreno.fan360.common.Broadcast;
import com.melrera.elreno.fan360.config.viewDescriptor.EpisodeDescriptor;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Response;

import elreno.module.audio.AudioHelper;
import elreno.module.audio.ElrenoAudioFocusType;
import elreno.module.main.ElrenoLogger;
import elreno.module.media.M3UPlaylistParser;
import elreno.module.media.PLSPlaylistParser;
import elreno.service.retrofit.RetrofitMediaService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.NotificationUtil;
import elreno.util.ElrenoAudioPreferences;

/**
 * The service is its own listener for player events and audio focus, so those callbacks act
 * directly on the fields below.
 */
public class RadioService extends Service
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {
    /**
     * The same id is used by startForeground and by cancel, so each update replaces the one
     * notification and cancelNotification removes it.
     */
    private static final int NOTIFICATION_ID = 10;
    /**
     * keeps track of whether the service is running and hasn't been destroyed
     */
    public static boolean SERVICE_RUNNING = false;

    /**
     * Set only when a client calls RadioBinder.getService and cleared in onDestroy, so getInstance
     * returns null for a service that was started but never bound.
     */
    private static RadioService mInstance = null;

    /**
     * onStartCommand reads the action string from this extra and compares it with the three ACTION
     * values; any other value is ignored.
     */
    public static final String EXTRA_ACTION = "EXTRA_ACTION";
    public static final String ACTION_PLAY = "ACTION_PLAY";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_KILL = "ACTION_KILL";

    private AudioManager mAudioManager;
    private NotificationManager mNotificationManager;

    private MediaPlayer mMediaPlayer;

    /**
     * A HashSet, so adding the same listener twice registers it once; onDestroy clears it.
     */
    private Set<OnRadioServiceStateChangedListener> mListeners = new HashSet<>();

    private Broadcast mCurrentBroadcast;
    private EpisodeDescriptor mEpisodeDescriptor;
    /**
     * URLs resolved from the current broadcast; onCompletion walks this list to pick the next
     * track.
     */
    private List<String> mCurrentPlaylist;
    /**
     * The URL last handed to the player, kept so startRadio can re-prepare it after a stop and
     * onCompletion can find its place in the playlist.
     */
    private String mCurrentTrackUrl;

    /**
     * Read by onPrepared; stopRadio clears it so a prepare still in flight does not start playback
     * after the user stops.
     */
    private boolean mPlayOnPrepare;
    /**
     * Becomes true once onDestroy releases the player and false again when createMediaPlayer runs;
     * the IllegalStateException handlers reset the player only while it is false.
     */
    private boolean mReleased;
    private boolean mShowNotification;
    private Date mEndTime;
    /**
     * True from onPrepared until a full stop or reset; startRadio plays only when it is set and
     * otherwise prepares again.
     */
    private boolean mPrepared;
    /**
     * Set when a network drop stops playback or a playlist body cannot be read; the next broadcast
     * reporting connectivity clears it and calls startRadio.
     */
    private boolean mNetworkFailed;
    private AlarmManager mAlarmManager;
    /**
     * Passed to the notification builder, so only the first notification built is marked as first.
     */
    private boolean mFirst = true;
    /**
     * True from prepareAsync until playback is seen to start, buffering ends, playback stops or an
     * error occurs.
     */
    private boolean mBuffering = false;


    /***************************************************
     * Service Binder
     **************************************************/

    private final IBinder mRadioBinder = new RadioBinder();
    /**
     * Maintained by onBind, onUnbind and onRebind; ACTION_KILL notifies listeners only while a
     * client is bound.
     */
    private boolean mBound;

    public static RadioService getInstance() {
        return mInstance;
    }

    public class RadioBinder extends Binder {
        public RadioService getService() {
            if (mInstance == null) {
                mInstance = RadioService.this;
            }

            return mInstance;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        mBound = true;
        return mRadioBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mBound = false;
        // Returning true makes the system call onRebind when clients bind again, which keeps
        // mBound accurate.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        mBound = true;
    }

    @Override
    public void onCreate() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        createMediaPlayer();
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // service does.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        SERVICE_RUNNING = true;
    }

    private void createMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mReleased = false;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The system redelivers a null intent when it restarts this sticky service; nothing is
        // done in that case.
        if (intent != null) {
            String action = intent.getStringExtra(EXTRA_ACTION);
            if (action != null) {
                switch (action) {
                    case ACTION_PLAY:
                        startRadio();
                        break;
                    case ACTION_PAUSE:
                        stopRadio();
                        break;
                    case ACTION_KILL:
                        // Bound clients hear KILLING before stopSelf; the teardown in onDestroy
                        // runs once the service is stopped and no client remains bound.
                        mBuffering = false;
                        if (mBound) {
                            notifyListeners(RadioServiceState.KILLING);
                        }
                        stopSelf();
                        break;
                }
            }
        }
        return START_STICKY;
    }


    /***************************************************
     * Helper Methods / Vars
     **************************************************/

    public void addOnRadioServiceStateChangedListener(OnRadioServiceStateChangedListener listener) {
        mListeners.add(listener);
    }

    public void removeOnRadioServiceStateChangedListener(OnRadioServiceStateChangedListener listener) {
        mListeners.remove(listener);
    }

    @SuppressLint("NewApi")
    public void setDataSource(Broadcast broadcast, boolean playOnPrepare) {
        setDataSource(broadcast, playOnPrepare, false);
    }

    public void setDataSource(Broadcast broadcast) {
        // Defaults to starting playback as soon as preparation finishes.
        setDataSource(broadcast, true);
    }

    /**
     * The episode is kept so getCurrentEpisode can later match it to the current broadcast by id;
     * UUID.fromString throws IllegalArgumentException if the episode id is not a UUID.
     */
    public void setDataWithEpisode(EpisodeDescriptor episodeDescriptor, boolean playOnPrepare) {
        mEpisodeDescriptor = episodeDescriptor;

        Broadcast broadcast = new Broadcast();
        broadcast.url = episodeDescriptor.episodeUrl;
        broadcast.description = episodeDescriptor.description;
        broadcast.id = UUID.fromString(episodeDescriptor.id);
        broadcast.display = episodeDescriptor.title;
        setDataSource(broadcast, playOnPrepare, false);
    }

    /**
     * A null broadcast is ignored. Work is done only if the URL differs from the current
     * broadcast, or if ifNotPrepared is set and the player is not prepared; passing the already
     * loaded URL to a prepared player does nothing, so callers must call startRadio to play it.
     */
    public void setDataSource(Broadcast broadcast, boolean playOnPrepare, boolean ifNotPrepared) {
        if (broadcast != null &&
                ((mCurrentBroadcast == null || !mCurrentBroadcast.url.equals(broadcast.url)) ||
                        (ifNotPrepared && !mPrepared))) {
            final String url = broadcast.url;
            // Need to get first media path to play. Even if this was a playlist
            boolean isPlaylist = url.endsWith(".pls") || url.endsWith(".m3u");
            if (!isPlaylist) {
                // A plain URL becomes a one-element playlist.
                setDataSource(broadcast, Collections.singletonList(url), playOnPrepare);
                return;
            } else {
                RetrofitMediaService retrofitService =
                        RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitMediaService.class);
                // The playlist is fetched asynchronously and applied in the success callback. A
                // failure is only logged, and mCurrentBroadcast stays as it was.
                retrofitService.getPlaylistContent(url).enqueue(ElrenoCallback.of(ResponseBody.class)
                        .onSuccess((call, response) -> setPlaylistDataSource(response, url, broadcast, playOnPrepare))
                        .onFailure((call, err) -> ElrenoLogger.showDebugMessage(this, err)));
            }
        }
    }

    /**
     * A null body (NullPointerException) or a read error stops the radio and sets mNetworkFailed,
     * so the next connectivity broadcast calls startRadio.
     */
    private void setPlaylistDataSource(Response<ResponseBody> response, String url, Broadcast broadcast, boolean playOnPrepare) {
        final String playlist;
        try {
            playlist = response.body().string();
        } catch (IOException | NullPointerException e) {
            ElrenoLogger.showPrettyError(this, e, "Cannot parse radio feed.");
            stopRadio();
            mNetworkFailed = true;
            return;
        }

        // Only a .pls suffix selects the PLS parser; any other URL reaching here ends in .m3u and
        // is parsed as M3U.
        setDataSource(broadcast, (url.endsWith(".pls") ?
                new PLSPlaylistParser(playlist) :
                new M3UPlaylistParser(playlist)).getUrls(), playOnPrepare);

    }

    /**
     * Before switching, the outgoing track's position in milliseconds is saved under the outgoing
     * broadcast id if the track is non-live and has advanced. A null or empty list prepares
     * nothing, but the broadcast and list are still recorded.
     */
    private void setDataSource(Broadcast broadcast, List<String> urlList, boolean playOnPrepare) {
        if (isPlaying() && mMediaPlayer != null && mMediaPlayer.getCurrentPosition() > 0 && !isMediaLive()) {
            ElrenoAudioPreferences.INSTANCE.addAudioDuration(this, mCurrentBroadcast.id, mMediaPlayer.getCurrentPosition());
        }
        // If preparing fails the public overload is retried; it repeats the work only while this
        // URL differs from mCurrentBroadcast, which has not been updated yet.
        if (urlList != null && urlList.size() > 0 && !prepareMediaPlayerWithPath(urlList.get(0), broadcast.endTime, playOnPrepare)) {
            setDataSource(broadcast, playOnPrepare);
            return;
        }
        mCurrentBroadcast = broadcast;
        mCurrentPlaylist = urlList;
    }

    /**
     * MediaPlayer.setDataSource needs an idle player and throws IllegalStateException otherwise.
     * That case resets the player and returns false so the caller can retry. Any other exception,
     * such as an IOException for a bad path, is rethrown as a RuntimeException.
     */
    private boolean prepareMediaPlayerWithPath(String filepath, Date endTime, boolean playOnPrepare) {
        if (mMediaPlayer == null) {
            createMediaPlayer();
        }
        // Recorded before the try so startRadio can retry this URL even if this attempt fails.
        mPlayOnPrepare = playOnPrepare;
        mCurrentTrackUrl = filepath;
        try {
            mMediaPlayer.setDataSource(filepath);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Set before prepareAsync so the notification built below shows the loading state.
            mBuffering = true;
            mMediaPlayer.prepareAsync();
            notifyListeners(RadioServiceState.PREPARING);
            // Only stored here; startRadio schedules the kill alarm once playback starts.
            if (endTime != null) {
                setEndTime(endTime);
            }
        } catch (IllegalStateException e) {
            if (!mReleased) {
                // Loading failed, reset mediaPlayer
                mBuffering = false;
                mMediaPlayer.reset();
                return false;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Only update the notification if we are buffering. this means that the play has kicked off and should start buffering.
        // otherwise this will create the loading notification wrongly.
        if (mBuffering) {
            updateNotification();
        }
        return true;
    }

    /**
     * Listeners run synchronously on the calling thread, and null entries are skipped.
     */
    private void notifyListeners(final RadioServiceState state) {
        mListeners.stream()
                .filter(Objects::nonNull)
                .forEach(l -> l.onStateChanged(state));
    }

    /**
     * When enabled, the notification is rebuilt from the current playing and buffering state and
     * posted as the foreground notification. When disabled, the foreground state and the
     * notification are removed.
     */
    private void updateNotification() {
        if (mShowNotification) {
            Notification notification = NotificationUtil.buildRadioNotification(this, isPlaying(), isBuffering(), mFirst,
                    mCurrentBroadcast, mEpisodeDescriptor);
            startForeground(NOTIFICATION_ID, notification);
            mFirst = false;
        } else {
            cancelNotification();
        }
    }

    public void setShowNotification(boolean enable) {
        mShowNotification = enable;
        updateNotification();
    }

    private void cancelNotification() {
        stopForeground(true);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * starts playback once audio focus is granted, or prepares the current track if not yet prepared
     */
    public void startRadio() {
        // With a prepared player, playback starts only if audio focus is granted; a refusal does
        // nothing. With an unprepared player and a known track, the track is prepared again with
        // play-on-prepare, so onPrepared calls back here.
        if (mMediaPlayer != null) {
            if (mPrepared) {
                if (AudioHelper.requestAudioFocus(mAudioManager, this, ElrenoAudioFocusType.RADIO) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    if (!isMediaLive()) {
                        // Non-live media resumes from the position in milliseconds saved for this
                        // broadcast id.
                        mMediaPlayer.seekTo(ElrenoAudioPreferences.INSTANCE.getAudioDuration(this, mCurrentBroadcast.id));
                    }
                    mMediaPlayer.start();
                    updateNotification();
                    // PLAYING is sent only when the player already reports playing after start;
                    // otherwise mBuffering stays set.
                    if (mMediaPlayer.isPlaying()) {
                        mBuffering = false;
                        notifyListeners(RadioServiceState.PLAYING);
                    }
                    if (mEndTime != null) {
                        // The RTC alarm fires the kill intent at the broadcast's wall-clock end
                        // time.
                        mAlarmManager.set(AlarmManager.RTC, mEndTime.getTime(), getKillPending());
                    }
                }
            } else if (hasBroadcast()) {
                prepareMediaPlayerWithPath(mCurrentTrackUrl, mCurrentBroadcast.endTime, true);
            }
        }
    }

    private void duckAudio() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            setVolume(AudioHelper.DUCK_VOLUME);
        }
    }

    /**
     * Regaining focus restores full volume if the player is playing and otherwise calls
     * startRadio, so a focus gain after a pause restarts playback.
     */
    private void revertAudioLevels() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                setVolume(AudioHelper.FOCUS_VOLUME);
            } else {
                startRadio();
            }
        }
    }

    private void setVolume(float volume) {
        mMediaPlayer.setVolume(volume, volume);
    }

    public void setMediaProgressPercentage(float value) {
        if (mMediaPlayer != null) {
            // The value is a fraction of the duration: for example, 0.25 of 200000 ms seeks to
            // 50000 ms.
            mMediaPlayer.seekTo(Math.round((mMediaPlayer.getDuration() * value)));
        }
    }

    public int getMediaProgressInSeconds() {
        if (mMediaPlayer != null) {
            // Milliseconds are divided and truncated to whole seconds, so 90500 becomes 90.
            return mMediaPlayer.getCurrentPosition() / 1000;
        }
        return 0;
    }

    public float getMediaProgressAsPercent() {
        if (mMediaPlayer != null) {
            return (float) (mMediaPlayer.getCurrentPosition()) / mMediaPlayer.getDuration();
        }
        return 0f;
    }

    /**
     * For example, a duration of 200000 and a position of 50000 give 150 seconds.
     */
    public int getMediaTimeLeftInSeconds() {
        if (mMediaPlayer != null) {
            return (mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition()) / 1000;
        }
        return 0;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isMediaLive() {
        if (mMediaPlayer == null) {
            return false;
        } else if (mMediaPlayer.getDuration() == -1) {
            return true;
        }
        return false;
    }

    public void updateCurrentProgress(int progress) {
        // progress is a relative offset in milliseconds, and a negative value moves backwards.
        mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition() + progress);
    }

    public void stopRadio() {
        stopRadio(false);
    }

    public void pauseRadio() {
        stopRadio(true);
    }

    /**
     * Listeners are notified before the player changes. A pause saves the non-live position and
     * keeps the player prepared and the audio focus held, so startRadio resumes directly. A stop
     * abandons focus and resets the player to idle, so the next startRadio prepares
     * mCurrentTrackUrl again. The notification is refreshed even when there is no player.
     */
    private void stopRadio(boolean paused) {
        if (mMediaPlayer != null) {
            mBuffering = false;
            mPlayOnPrepare = false;
            notifyListeners(paused ? RadioServiceState.PAUSED : RadioServiceState.STOPPED);
            if (paused) {
                if (!isMediaLive()) {
                    ElrenoAudioPreferences.INSTANCE.addAudioDuration(this, mCurrentBroadcast.id, mMediaPlayer.getCurrentPosition());
                }
                mMediaPlayer.pause();
            } else {
                abandonAudioFocus();
                mMediaPlayer.stop();
                mPrepared = false;
                mMediaPlayer.reset();
            }
        }
        updateNotification();
    }

    private void abandonAudioFocus() {
        AudioHelper.abandonAudioFocus(mAudioManager, this);
    }

    public boolean isBuffering() {
        return mMediaPlayer != null && mBuffering;
    }

    public boolean hasBroadcast() {
        // Both values are needed for startRadio to prepare the track again.
        return mCurrentBroadcast != null && mCurrentTrackUrl != null;
    }

    public boolean isPlaying() {
        if (mMediaPlayer == null) {
            return false;
        }

        // isPlaying throws IllegalStateException when the player is in an invalid state. The
        // handler resets the player, marks it unprepared and reloads the current broadcast through
        // the ifNotPrepared path with play-on-prepare, and it reports false in the meantime.
        try {
            return mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            if (!mReleased) {
                mBuffering = false;
                mMediaPlayer.reset();
                mPrepared = false;
                setDataSource(mCurrentBroadcast, true, true);
            }
            return false;
        }
    }

    /***************************************************
     * Media Player and Service Callbacks
     **************************************************/

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            // Stopping before release abandons audio focus and sends STOPPED while listeners are
            // still registered.
            stopRadio();
            mMediaPlayer.release();
            mReleased = true;
            mMediaPlayer = null;
            mListeners.clear();
        }

        cancelNotification();
        mInstance = null;

        // Unregister the network receiver
        unregisterReceiver(mNetworkReceiver);

        // Cancel the kill intent
        mAlarmManager.cancel(getKillPending());
        SERVICE_RUNNING = false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts only if it was requested and stopRadio has not cleared the request
        // since.
        mPrepared = true;
        if (mPlayOnPrepare) {
            startRadio();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // These flags only change mBuffering; returning false leaves the info event to the
        // player's default handling.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mBuffering = true;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            mBuffering = false;
        }

        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mBuffering = false;
        notifyListeners(RadioServiceState.ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The loop checks every entry except the last and picks the one after the current track.
        // For example, with [a, b, c] and current b it picks c, while current c or an unknown URL
        // gives null and playback stays stopped. The finished track's saved position is cleared
        // before the next track is prepared with play-on-prepare.
        int size = mCurrentPlaylist.size();

        if (size > 0) {
            size--;
            String urlToPlay = null;
            for (int i = 0; i < size; i++) {
                if (mCurrentPlaylist.get(i).equals(mCurrentTrackUrl)) {
                    urlToPlay = mCurrentPlaylist.get(i + 1);
                    break;
                }
            }
            stopRadio();
            ElrenoAudioPreferences.INSTANCE.clearAudioDuration(this, mCurrentBroadcast.id);

            if (urlToPlay != null) {
                prepareMediaPlayerWithPath(urlToPlay, mCurrentBroadcast.endTime, true);
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Any gain of focus restores or restarts playback, a loss or transient loss pauses and
        // keeps the position, a duckable loss lowers the volume, and other values are ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                revertAudioLevels();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                stopRadio(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                duckAudio();
                break;

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
            default:
                break;
        }
    }

    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a drop while playing pauses the stream. A later broadcast reporting connectivity restarts it
            // while mNetworkFailed is set, including after a failed playlist read.
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) && isPlaying()) {
                // Stop playing and notify
                ElrenoLogger.showPrettyError(context, "Network connection failed, stream paused.");
                // This is a full stop rather than a pause, so resuming prepares the current track
                // URL again.
                stopRadio();
                mNetworkFailed = true;
            } else if (mNetworkFailed && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                ElrenoLogger.showSuccess(RadioService.this, "Network connection reconnected, resuming stream");
                mNetworkFailed = false;
                startRadio();
            }
        }
    };

    public void setEndTime(Date endTime) {
        // Takes effect at the next startRadio, which schedules the alarm.
        mEndTime = endTime;
    }

    private PendingIntent getKillPending() {
        Intent killIntent = new Intent(this, RadioService.class);
        killIntent.putExtra(RadioService.EXTRA_ACTION, RadioService.ACTION_KILL);
        // FLAG_ONE_SHOT lets the pending intent be sent only once, and request code 0 gives the
        // same PendingIntent identity each time this is built.
        return PendingIntent.getService(this, 0, killIntent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * KILLING is sent only for ACTION_KILL while a client is bound.
     */
    public enum RadioServiceState {
        PLAYING, PAUSED, STOPPED, ERROR, PREPARING, KILLING;
    }

    public interface OnRadioServiceStateChangedListener {
        void onStateChanged(RadioServiceState state);
    }

    public Broadcast getCurrentBroadcast() {
        return mCurrentBroadcast;
    }

    public EpisodeDescriptor getCurrentEpisode() {
        // The stored episode is returned only while its id string equals the current broadcast's
        // UUID string, so after a switch to another broadcast this returns null.
        if ((mEpisodeDescriptor != null) && (mCurrentBroadcast != null) &&
                (mEpisodeDescriptor.id.equals(mCurrentBroadcast.id.toString()))) {
            return mEpisodeDescriptor;
        } else {
            return null;
        }
    }
}
