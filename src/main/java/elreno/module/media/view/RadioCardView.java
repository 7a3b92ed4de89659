/*
 * Shows one radio broadcast as a card with a logo, text and a play/pause toggle, and drives
 * playback through a bound RadioService whose state callbacks keep the toggle, action text and
 * background animation in sync. When the broadcast needs location and has geofences, play is
 * gated: checkLocation runs on initialize, on each live location update and on becoming visible,
 * and either enables the toggle through readyToPlay or shows an error through setErrorMessage,
 * which also tears the service down. Window visibility drives binding: going GONE releases a held
 * service, and becoming VISIBLE rebinds and re-syncs the UI. The flags mCanPlay, mNeedsLocation
 * and mServiceBound are shared across all these paths.
 */
package elreno.module.media.view;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.PermissionChecker;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.google.android.gms.location.LocationAvailability;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.Broadcast;
import com.melrera.elreno.fan360.common.Geofence;
import com.melrera.elreno.fan360.config.viewDescriptor.RadioDescriptor;

import elreno.OS;
import elreno.domain.ElrenoGACategory;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.manager.location.LocalLocationManager;
import elreno.setting.ElrenoSettings;
import elreno.util.PermissionsUtil;
import elreno.util.ResourceUtil;
import elreno.view.AbstractAssetImageView;
import elreno.view.googleCard.ElrenoCardView;

/**
 * Acts as a RadioService state listener, a LiveData observer of the device location, and a
 * lifecycle observer of its hosting context.
 */
public class RadioCardView extends ElrenoCardView<RadioDescriptor> implements RadioService.OnRadioServiceStateChangedListener, Observer<Location>, LifecycleObserver {

    /**
     * Set true only by readyToPlay and false by setErrorMessage; onPlayClicked does nothing while
     * it is false.
     */
    private boolean mCanPlay;
    /**
     * Cleared by resumeOnScreenState; offscreenMode does its teardown only while this is false.
     */
    private boolean mOffscreenMode;
    /**
     * Starts true, so a click before any completed location check opens the location settings
     * screen instead of playing.
     */
    private boolean mNeedsLocation = true;
    /**
     * Holds the result of bindService and guards every bind and unbind, so the connection is never
     * bound twice or unbound while not bound.
     */
    private boolean mServiceBound;
    private RadioService mRadioService;
    private TextView mDisplay;
    private TextView mDescription;
    private ToggleButton mPlayPause;
    private AbstractAssetImageView mLogo;
    private ImageView mAnimatingBackground;
    private TextView mActionText;
    /**
     * Written in initializeBroadcast only while no service is held; onServiceConnected pushes the
     * data source only when this is non-null.
     */
    private Broadcast mCurrentBroadcast;
    /**
     * Kept in a field so the previous callback can be unregistered before a new one is registered,
     * and again when the animation stops.
     */
    private Animatable2Compat.AnimationCallback animationCallback;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mRadioService = null;
            mServiceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener is registered right after connecting so later state changes reach this
            // card.
            mRadioService = ((RadioService.RadioBinder) service).getService();
            mRadioService.addOnRadioServiceStateChangedListener(RadioCardView.this);

            Broadcast radioBroadcast = getData().broadcast;
            if (radioBroadcast != null && mCurrentBroadcast != null) {
                // A service that is already playing or buffering, for example one started before
                // this card was created, turns the toggle on straight away.
                if (mRadioService.isPlaying() || mRadioService.isBuffering()) {
                    showPlay();
                }

                mRadioService.setDataSource(radioBroadcast);
            }
        }
    };

    public RadioCardView(Context context) {
        this(context, null);
    }

    public RadioCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout and looks up the child views, then syncs with any running service before
     * data is set; location observation is wired only when the context is a LifecycleOwner,
     * otherwise onChanged never fires.
     */
    public RadioCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_radio_card, this);

        mDisplay = (TextView) findViewById(R.id.display);
        mDescription = (TextView) findViewById(R.id.description);
        mPlayPause = (ToggleButton) findViewById(R.id.playPauseButton);
        mLogo = (AbstractAssetImageView) findViewById(R.id.logo);
        mLogo.setRetainImage(true);
        mAnimatingBackground = (ImageView) findViewById(R.id.animatingBackground);
        mActionText = (TextView) findViewById(R.id.actionText);

        // Data may not be set yet; this only consults the service and its static instance.
        resumeOnScreenState();

        LifecycleOwner lifecycleOwner = null;
        if (context instanceof LifecycleOwner) {
            lifecycleOwner = (LifecycleOwner) context;
        }

        if (lifecycleOwner != null) {
            LocalLocationManager.INSTANCE.getLiveLocation().observe(lifecycleOwner, this);
            lifecycleOwner.getLifecycle().addObserver(this);
        }
    }

    /**
     * Stops location updates when the host stops; LiveData removes this observer on its own once
     * the owner is destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onLifecycleStop() {
        if (getContext() != null) {
            LocalLocationManager.INSTANCE.removeLocationUpdates(getContext());
        }
    }

    @Override
    protected boolean shouldUpdate(RadioDescriptor oldData, RadioDescriptor newData) {
        return !oldData.equals(newData);
    }

    @Override
    protected void initialize() {

        // A disabled card shows its logo, text and disabled message only; no location check runs
        // and no service is touched.
        if (getData().disabled) {
            setDisabledState();
            return;
        }

        enableViews(true);
        // Computed before resumeOnScreenState so a later visibility change knows whether
        // checkLocation still has to run.
        mNeedsLocation = !ignoreLocation();
        resumeOnScreenState();

        // Without fine location permission a location-bound broadcast shows the permission message
        // and its broadcast is never set up.
        if (!ignoreLocation() && PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            setErrorMessage(R.string.location_permission_message_radio);
        } else {
            initializeBroadcast();
        }
    }

    /**
     * Makes the background animation loop: each end posts a restart of the same drawable. Any
     * callback from an earlier call is unregistered first so callbacks do not pile up across
     * repeated plays.
     */
    private void startPlayBackgroundAnimation() {
        mAnimatingBackground.setVisibility(VISIBLE);
        if (animationCallback != null && doesDrawableSupportVectorCompat(mAnimatingBackground.getDrawable())) {
            AnimatedVectorDrawableCompat.unregisterAnimationCallback(mAnimatingBackground.getDrawable(), animationCallback);
        }
        animationCallback = new Animatable2Compat.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                if (drawable instanceof Animatable) {
                    // Posting defers the restart until after the end callback returns instead of
                    // restarting from inside it.
                    mAnimatingBackground.post(((Animatable) drawable)::start);
                }
            }
        };
        if (mAnimatingBackground.getDrawable() != null) {
            Drawable animation_drawable = mAnimatingBackground.getDrawable();
            if (doesDrawableSupportVectorCompat(animation_drawable)) {
                AnimatedVectorDrawableCompat.registerAnimationCallback(animation_drawable, animationCallback);
                ((Animatable) animation_drawable).start();
            }
        }
    }

    private void stopPlayBackgroundAnimation() {
        if (mAnimatingBackground.getDrawable() != null) {
            Drawable animation_drawable = mAnimatingBackground.getDrawable();

            if (doesDrawableSupportVectorCompat(animation_drawable)) {
                if (animationCallback != null) {
                    AnimatedVectorDrawableCompat.unregisterAnimationCallback(animation_drawable, animationCallback);
                }
                ((Animatable) animation_drawable).stop();
            }
        }
        mAnimatingBackground.setVisibility(INVISIBLE);
    }

    /**
     * True for a platform AnimatedVectorDrawable on API 24 and up, or for the compat drawable
     * below 24; any other drawable is neither animated nor given a callback.
     */
    private boolean doesDrawableSupportVectorCompat(Drawable animation_drawable) {
        if ((animation_drawable instanceof AnimatedVectorDrawable && OS.hasNougatLevel24()) ||
                (animation_drawable instanceof AnimatedVectorDrawableCompat && !OS.hasNougatLevel24())) {
            return true;
        }
        return false;
    }

    private void setDisabledState() {
        Broadcast broadcast = getData().broadcast;
        loadLogo();
        updateText(broadcast);
        mPlayPause.setVisibility(GONE);

        if (getData().disabledText != null) {
            mActionText.setText(getData().disabledText);
        } else {
            mActionText.setText(R.string.radio_disabled_text);
        }
        enableViews(false);
    }

    private void enableViews(boolean enabled) {
        // Disabled cards show the logo and description at half opacity.
        mLogo.setAlpha(enabled ? 1.0f : 0.5f);
        mDisplay.setEnabled(enabled);
        mDescription.setEnabled(enabled);
        mDescription.setAlpha(enabled ? 1.0f : 0.5f);
        mActionText.setEnabled(enabled);
        mLogo.setEnabled(enabled);
    }

    /**
     * A null description is replaced with the default string on the shared Broadcast object
     * itself, so later reads of that broadcast see the default text.
     */
    private void updateText(Broadcast broadcast) {
        mDisplay.setText(broadcast.display);
        if (broadcast.description == null)
            broadcast.description = getContext().getString(R.string.radio_default_description);
        mDescription.setText(broadcast.description);
    }

    @Override
    protected boolean isValidObject(RadioDescriptor data) {
        // Data is accepted only with a broadcast that reports valid data, so getData().broadcast
        // is non-null in the methods that read it.
        return data != null && data.broadcast != null && data.broadcast.hasValidData();
    }

    @Override
    public boolean isClickable() {
        // Returning false keeps the card itself from handling clicks; only the toggle reacts.
        return false;
    }

    /**
     * Null when the view sits in a non-Activity context; onPlayClicked then cannot show the
     * permission request.
     */
    private Activity getActivity() {
        return (getContext() instanceof Activity) ? (Activity) getContext() : null;
    }

    public void initializeBroadcast() {
        loadLogo();
        Broadcast broadcast = getData().broadcast;

        updateText(broadcast);

        // A new or changed URL is handed to the bound service, or remembered in mCurrentBroadcast
        // while none is held; with an unchanged URL nothing is reassigned. Both paths end in the
        // same location check.
        if (!TextUtils.isEmpty(broadcast.url)) {

            if (mCurrentBroadcast == null
                    || TextUtils.isEmpty(mCurrentBroadcast.url)
                    || !mCurrentBroadcast.url.equals(broadcast.url)) {

                if (mRadioService != null) {
                    // With a service held, mCurrentBroadcast keeps its earlier value.
                    mRadioService.setDataSource(broadcast);
                } else {
                    mCurrentBroadcast = broadcast;
                }
                checkIfReadyToPlayForLocation(broadcast);
                return;
            }
        }

        checkIfReadyToPlayForLocation(broadcast);
    }

    private void checkIfReadyToPlayForLocation(Broadcast broadcast) {
        // No geofences, or a broadcast that needs no location, enables play at once without a
        // location check.
        if (ignoreLocation() || broadcast.geofences == null || broadcast.geofences.isEmpty()) {
            readyToPlay();
        } else {
            checkLocation();
        }
    }

    private void loadLogo() {
        if (getData().logo != null) {
            mLogo.loadExternalAsset(Uri.parse(getData().logo));
        } else {
            mLogo.setImageResource(ResourceUtil.getBrandedResourceIdByName(getContext(), "app_icon", ResourceUtil.ResourceType.DRAWABLE));
        }
    }

    private void checkLocation() {
        if (!ignoreLocation()) {
            // Does nothing until a broadcast is known locally or on the service, so mNeedsLocation
            // stays true and a later update or visibility change retries.
            if ((getData() != null && mCurrentBroadcast != null) || (mRadioService != null && mRadioService.getCurrentBroadcast() != null)) {

                // The service's current broadcast takes precedence over the locally remembered
                // one.
                Broadcast broadcast = (mRadioService == null || mRadioService.getCurrentBroadcast() == null) ? mCurrentBroadcast : mRadioService.getCurrentBroadcast();

                // Broadcasts with no geofence list, or a settings flag to ignore media location,
                // end here with the permission message rather than playing.
                if (ElrenoSettings.INSTANCE.getMediaIgnoreLocation(getContext()) || broadcast.geofences == null) {
                    setErrorMessage(R.string.location_permission_message_radio);
                } else if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    // Only inclusive geofences are checked. The first one containing the user
                    // enables play and ends the loop. Each miss before that sets its own error, so
                    // the last miss wins, and the asynchronous availability callback may overwrite
                    // it later unless a geofence enabled play. With no inclusive geofence, no state
                    // is set here.
                    final boolean[] inRange = {false};
                    for (Geofence geofence : broadcast.geofences) {

                        if (geofence.inclusive) {

                            if (LocalLocationManager.INSTANCE.isInNewGeofence(geofence, getContext())) {
                                inRange[0] = true;
                                readyToPlay();
                                break;
                            } else if (LocalLocationManager.INSTANCE.isCloseToLocation(geofence)) {
                                setErrorMessage(R.string.radio_error_location_processing);
                            } else {
                                // This answer arrives later; inRange is a one-element array so the
                                // lambda can read a flag the loop sets, and it suppresses the
                                // error once any geofence has matched.
                                LocalLocationManager.INSTANCE.hasLocationServices(getContext(), (LocationAvailability locationAvailability) -> {
                                            if (inRange[0]) {
                                                return;
                                            }
                                            if (locationAvailability.isLocationAvailable()) {
                                                if (getData().notInLocationText != null) {
                                                    setErrorMessage(getData().notInLocationText);
                                                } else {
                                                    setErrorMessage(R.string.radio_error_outside_range);
                                                }
                                            } else {
                                                setErrorMessage(R.string.radio_error_no_location);
                                            }
                                        }
                                );
                            }
                        }
                    }
                } else {
                    // Without permission the toggle is still shown; onPlayClicked then asks for
                    // the permission instead of playing.
                    readyToPlay();
                }
                // Reached after any check with a known broadcast, so clicks no longer divert to
                // location settings, even when an error was shown.
                mNeedsLocation = false;
            }
        }
    }

    private void setErrorMessage(int message) {
        setErrorMessage(getContext().getResources().getString(message));
    }

    /**
     * Every error disables play, hides the toggle and unbinds and stops the service, so playback
     * cannot continue past a failed check.
     */
    private void setErrorMessage(String message) {
        mCanPlay = false;
        mActionText.setText(message);
        mPlayPause.setVisibility(GONE);
        killService();
    }

    /**
     * Clears mNeedsLocation too, so the next click goes straight to playback.
     */
    private void readyToPlay() {
        mCanPlay = true;
        mNeedsLocation = false;
        mPlayPause.setVisibility(VISIBLE);
        setPlayPauseCheckChangeListener();
    }

    private void setPlayPauseCheckChangeListener() {
        mPlayPause.setOnCheckedChangeListener((compoundButton, checked) -> onPlayClicked());
    }

    /**
     * False when no data is set, so callers treat an empty card as needing location.
     */
    boolean ignoreLocation() {
        return getData() != null && !getData().broadcast.needsLocation();
    }

    public void onPlayClicked() {
        // Order: permission, then a pending location check, then mCanPlay. Play or stop follows
        // the service state rather than the toggle alone: a service already playing or buffering
        // is stopped whatever the toggle shows.
        if (ignoreLocation() || PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mNeedsLocation) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getContext().startActivity(intent);
                return;
            }
            if (mCanPlay) {

                // Binds lazily on the first click; mConnection later registers the listener and
                // the data source.
                if (!mServiceBound) {
                    Intent intent = new Intent(getContext(), RadioService.class);
                    mServiceBound = getContext().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                }

                if (mRadioService != null) {
                    if (mRadioService.isPlaying() || mRadioService.isBuffering()) {
                        stop();
                    } else if (mPlayPause.isChecked()) {
                        play();
                    } else {
                        stop();
                    }
                } else {
                    // Before the connection arrives, the service is only started and buffering is
                    // shown; this click does not call play.
                    Intent intent = new Intent(getContext(), RadioService.class);
                    getContext().startService(intent);
                    mActionText.setText(R.string.radio_buffering_text);
                }
            }
        } else if (getActivity() != null) {
            PermissionsUtil.showPermissionsRequestMessage(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, R.string.location_permission_message_radio, PermissionsUtil.LOCATION_REQUEST_CODE);
        }
    }

    private void stop() {
        // The service is asked to stop only when active, but the UI is always reset to the stopped
        // look.
        if (mRadioService.isPlaying() || mRadioService.isBuffering()) {
            mRadioService.stopRadio();
        }
        showStop();
    }

    private void showStop() {
        if (mPlayPause != null) {
            changePlayPauseWithoutCallingListener(false);
        }
        stopPlayBackgroundAnimation();
        mActionText.setText(R.string.radio_play_action_text);
    }

    /**
     * Removing the listener first keeps a programmatic change of the toggle from calling
     * onPlayClicked and starting or stopping playback again.
     */
    private void changePlayPauseWithoutCallingListener(boolean isChecked) {
        mPlayPause.setOnCheckedChangeListener(null);
        mPlayPause.setChecked(isChecked);
        setPlayPauseCheckChangeListener();
    }

    private void play() {
        // An analytics event is sent for every play request, even when the service is already
        // active.
        FirebaseAnalyticsManager.getInstance(getContext()).sendGAEvent(getContext(), R.string.ga_play_radio,   ElrenoGACategory.EVENT, 0);

        if (!mRadioService.isPlaying() && !mRadioService.isBuffering()) {
            mActionText.setText(R.string.radio_buffering_text);
            // The default data source is set only when the service holds no broadcast, so a source
            // set earlier on connection is kept.
            if (!mRadioService.hasBroadcast()) {
                mRadioService.setDataSource(getData().broadcast, true);
            }
            mRadioService.startRadio();
        }
    }

    private void showPlay() {
        if (mPlayPause != null) {
            changePlayPauseWithoutCallingListener(true);
        }
        startPlayBackgroundAnimation();
        mActionText.setText(R.string.radio_action_now_playing);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Disabled cards ignore visibility changes and never bind.
        if (getData() != null && getData().disabled) {
            return;
        }
        // GONE releases the service, VISIBLE rebinds and re-syncs; INVISIBLE changes nothing.
        if (visibility == GONE) {
            offscreenMode();
        } else if (visibility == VISIBLE) {
            resumeOnScreenState();
            // Reruns a location check that could not complete earlier, for example before any
            // broadcast was known.
            if (mNeedsLocation) {
                checkLocation();
            }
        }
    }

    /**
     * Returns true only when a service is held and the UI has been synced to it. With no field
     * set, it takes the service's static instance and binds when not yet bound; with no instance
     * and no binding, the stopped look is shown.
     */
    private boolean resumeOnScreenState() {

        if (this.mRadioService == null) {

            RadioService service = RadioService.getInstance();

            if (service == null && !mServiceBound) {
                showStop();
                return false;
            }

            if (!mServiceBound) {
                Intent intent = new Intent(getContext(), RadioService.class);
                mServiceBound = getContext().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
            // This may still be null after binding, in which case the call returns false and
            // onServiceConnected completes the setup.
            this.mRadioService = service;
        }

        mOffscreenMode = false;

        if (mRadioService == null) {
            return false;
        }

        // While the card is on screen the service shows no notification.
        mRadioService.setShowNotification(false);

        if (!mRadioService.isPlaying() && !mRadioService.isBuffering()) {
            stop();
        } else {
            showPlay();
        }
        mRadioService.addOnRadioServiceStateChangedListener(this);
        return true;
    }

    private void offscreenMode() {
        if (!mOffscreenMode) {
            if (mRadioService != null) {
                mRadioService.removeOnRadioServiceStateChangedListener(this);

                if (mConnection != null && mServiceBound) {
                    getContext().getApplicationContext().unbindService(mConnection);
                    mServiceBound = false;
                }

                // A service still playing or buffering keeps going with its notification shown; an
                // idle one is stopped.
                if (mRadioService.isPlaying() || mRadioService.isBuffering()) {
                    mRadioService.setShowNotification(true);
                } else {
                    mRadioService.stopSelf();
                }
                mRadioService = null;
            }
        }
    }

    // RadioService Listener

    @Override
    public void onStateChanged(RadioService.RadioServiceState radioState) {
        // ERROR, PAUSED and STOPPED all show the stopped look, PLAYING shows the playing look, and
        // KILLING unbinds and stops the service from this side.
        switch (radioState) {
            case ERROR:
            case PAUSED:
            case STOPPED:
                showStop();
                break;
            case PLAYING:
                showPlay();
                break;
            case KILLING:
                killService();
                break;
        }
    }

    /**
     * Unbinds first when bound, then stops a held service and drops the reference; either step is
     * skipped when there is nothing to release.
     */
    private void killService() {
        if (mConnection != null && mServiceBound) {
            getContext().getApplicationContext().unbindService(mConnection);
            mServiceBound = false;
        }
        if (mRadioService != null) {
            mRadioService.stopSelf();
            mRadioService = null;
        }
    }

    @Override
    public void onChanged(Location location) {
        checkLocation();
    }

}
