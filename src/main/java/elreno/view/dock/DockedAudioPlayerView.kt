/*
 * Shows an episode's image and title with a play/pause toggle that both mirrors and drives the
 * RadioService. init fills the views and binds to the service if the host context is a
 * LifecycleOwner that is at least STARTED. Otherwise a lifecycle observer binds on ON_START, and
 * ON_STOP or detaching from the window unbinds. Once connected, the view listens to service state
 * and sets the toggle without firing its own listener, while user taps start or pause playback.
 */
package elreno.view.dock

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.melrera.elreno.core.R
import com.melrera.elreno.fan360.config.viewDescriptor.EpisodeDescriptor

import elreno.module.media.view.RadioService
import elreno.view.SimpleAssetImageView

/**
 * Draws a docked audio player for an episode, bound to the radio service.
 */
class DockedAudioPlayerView : FrameLayout, ServiceConnection, RadioService.OnRadioServiceStateChangedListener, LifecycleObserver {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
        : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.docked_audio_player, this, true)
    }

    private var mRadioService:RadioService? = null
    /**
     * Stays true from the bindService call until unbindService, even before onServiceConnected
     * arrives, so repeated bind attempts call bindService only once.
     */
    private var mBound = false
    /**
     * Set by init, so that reattaching to a window rebinds only after content has been set.
     */
    private var mInitialized = false

    fun init(episodeDescriptor: EpisodeDescriptor) {
        findViewById<SimpleAssetImageView>(R.id.episodeImage).loadExternalAsset(episodeDescriptor.imageUrl)
        findViewById<TextView>(R.id.episodeTitle).text = episodeDescriptor.title
        mInitialized = true
        bindServiceIfContextIsValid()
    }

    private fun bindServiceIfContextIsValid() {
        if(context is LifecycleOwner) {
            val serviceIntent = Intent(context, RadioService::class.java)
            val lifecycle = (context as LifecycleOwner).lifecycle
            // Adding the same observer again is ignored by the lifecycle. Adding it to an already
            // started lifecycle replays ON_START to it, so both paths can reach bindRadioService,
            // and mBound keeps this to one bind.
            lifecycle.addObserver(this)
            if(lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                bindRadioService(serviceIntent)
            }
        }
    }

    private fun bindRadioService(serviceIntent: Intent) {
        if(!mBound) {
            context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)
            mBound = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onContextStarted(){
        bindRadioService(Intent(context, RadioService::class.java))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if(mInitialized) bindServiceIfContextIsValid()
    }

    override fun onDetachedFromWindow() {
        // The observer is removed before unbinding so a later ON_START cannot rebind a detached
        // view; reattaching rebinds through onAttachedToWindow once init has run.
        if(context is LifecycleOwner) (context as LifecycleOwner).lifecycle.removeObserver(this)
        onContextStopped()
        super.onDetachedFromWindow()
    }

    override fun onServiceConnected(serviceClass: ComponentName?, serviceBinder: IBinder?) {
        // The cast throws unless the service returns a RadioService.RadioBinder.
        val radioBinder = serviceBinder as RadioService.RadioBinder
        mRadioService = radioBinder.getService()
        mRadioService?.addOnRadioServiceStateChangedListener(this)
        // Syncs the toggle with the current playback state as soon as the connection arrives.
        changePlayPauseWithoutCallingListener(mRadioService?.isPlaying == true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onContextStopped(){
        // Unbinds whenever bindService was called, even if no connection has arrived yet.
        if(context != null && mBound){
            mRadioService?.removeOnRadioServiceStateChangedListener(this)
            context.unbindService(this)
            mRadioService = null
            mBound = false
        }
    }

    override fun onServiceDisconnected(serviceClass: ComponentName?) {
        // Only the state listener is dropped here; mBound and mRadioService are left as they are,
        // so onContextStopped still unbinds later.
        mRadioService?.removeOnRadioServiceStateChangedListener(this)
    }

    // region Radio Currently Playing Listener
    override fun onStateChanged(state: RadioService.RadioServiceState) {
        // Every state other than PLAYING, buffering included, shows the toggle unchecked.
        when(state){
            RadioService.RadioServiceState.PLAYING -> changePlayPauseWithoutCallingListener(true)
            else -> changePlayPauseWithoutCallingListener(false)
        }
    }

    /**
     * The listener is detached while isChecked is set so that state coming from the service does
     * not call playPauseClicked and echo a start or pause back to it.
     */
    private fun changePlayPauseWithoutCallingListener(isChecked: Boolean){
        findViewById<ToggleButton>(R.id.playPauseButton).setOnCheckedChangeListener(null)
        findViewById<ToggleButton>(R.id.playPauseButton).isChecked = isChecked
        setPlayPauseCheckChangeListener()
    }
    // endregion

    private fun setPlayPauseCheckChangeListener(){
        findViewById<ToggleButton>(R.id.playPauseButton).setOnCheckedChangeListener(object : android.widget.CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                playPauseClicked(isChecked)
            }
        })
    }

    /**
     * Nothing happens before the service connects. While it plays or buffers, any tap pauses;
     * otherwise checked starts and unchecked pauses. For example, tapping an idle unchecked toggle
     * checks it and calls startRadio, and the later PLAYING state keeps it checked.
     */
    private fun playPauseClicked(isChecked: Boolean) {
        if(mRadioService != null) {
            if(mRadioService!!.isPlaying || mRadioService!!.isBuffering) {
                mRadioService?.pauseRadio()
            } else {
                if(isChecked) {
                    mRadioService?.startRadio()
                } else {
                    mRadioService?.pauseRadio()
                }
            }
        }
    }
}
