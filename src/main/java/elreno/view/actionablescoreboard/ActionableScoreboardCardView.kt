/*
 * Renders a scoreboard card from an ActionableEventDescriptor and links its play-episode button to
 * RadioService playback. initialize() runs after the layout is inflated in init. It drops invalid
 * buttons and picks the stat (versus) or non-stat layout, each in a live or pregame form. It then
 * lays out one or two buttons and sets the card's click navigation. When a PLAY_EPISODE button
 * exists, the view binds to RadioService on lifecycle start and unbinds on stop. While bound,
 * service state changes swap that button's icon between an audio animation and its normal
 * drawable. mServiceBound, mRadioService and mPlayEpisodeButton carry this state between the
 * lifecycle callbacks, the service callbacks and the drawable helpers.
 */
package elreno.view.actionablescoreboard

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.IBinder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.melrera.elreno.core.R
import com.melrera.elreno.fan360.config.viewDescriptor.ActionableEventDescriptor
import com.melrera.elreno.fan360.config.viewDescriptor.ButtonDescriptor
import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor
import com.melrera.elreno.fan360.config.viewDescriptor.NavigationType
import com.melrera.elreno.fan360.config.viewDescriptor.VersusMetadata

import java.util.UUID

import elreno.ElrenoConfig
import elreno.module.media.view.RadioService
import elreno.util.LocalizedStringUtil
import elreno.util.ResourceUtil
import elreno.util.ViewDescriptorUtils
import elreno.view.AbstractAssetImageView
import elreno.view.SimpleAssetImageView
import elreno.view.described.ButtonListEntryView
import elreno.view.described.MultiFeaturedStatVersusView
import elreno.view.googleCard.ElrenoCardView

class ActionableScoreboardCardView : ElrenoCardView<ActionableEventDescriptor>, LifecycleObserver, ServiceConnection, RadioService.OnRadioServiceStateChangedListener {

    /**
     * Listener built from the descriptor's navigation in initialize(); onCardClicked runs it after
     * the base handling, and does nothing extra while it is null.
     */
    private var mOnClick: View.OnClickListener? = null

    /**
     * Read once at construction; tints both buttons and is reused when the play button's static
     * drawable is restored.
     */
    private val mCallToActionColor: Int

    /**
     * Set in onServiceConnected and left in place after unbinding, so the listener and drawable
     * code also check mServiceBound.
     */
    private var mRadioService: RadioService? = null
    /**
     * Holds the result of the last bindService call and is cleared in onContextStopped; it blocks
     * a second bind and any unbind without a bind.
     */
    private var mServiceBound: Boolean = false
    /**
     * The button whose navigation type is PLAY_EPISODE, or null; a non-null value is what makes
     * this view bind to the radio service at all.
     */
    private var mPlayEpisodeButton: ButtonDescriptor? = null

    /**
     * The other two constructors delegate here, so the init block runs once per instance with
     * whichever attributes were given.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun onCardClicked() {
        super.onCardClicked()
        mOnClick?.onClick(this)
    }

    init {
        // Inflates into this view itself, so every findViewById below resolves against the card's
        // own children.
        LayoutInflater.from(getContext()).inflate(R.layout.actionable_scoreboard_card, this)
        mCallToActionColor = ElrenoConfig.callToActionColor(getContext())
    }

    /**
     * Uses equals, so an equal descriptor does not re-run initialize() even when it is a different
     * instance.
     */
    override fun shouldUpdate(oldItem: ActionableEventDescriptor?, newItem: ActionableEventDescriptor?): Boolean = oldItem != newItem

    override fun initialize() {
        val sportTypeTextView: TextView = findViewById(R.id.sportTypeTextView)
        sportTypeTextView.text = data.sportType

        val venueTextView: TextView = findViewById(R.id.venueTextView)
        venueTextView.text = data.location

        val nonStatEventImage:SimpleAssetImageView = findViewById(R.id.nonStatEventImage)
        nonStatEventImage.setRetainImage(true)

        // Buttons failing ViewDescriptorUtils.isValidButton become null here, so every null check
        // below treats them as absent.
        data.firstButton = validatePlayButton(data.firstButton)
        data.secondButton = validatePlayButton(data.secondButton)

        // A non-null versus selects the stat layout; without one the title-and-image layout is
        // shown instead.
        data.versus?.let{
            setupStatEvent(it)
        } ?: (
        run{
            setupNonStatEvent()
        })

        // When both buttons are PLAY_EPISODE, the first one wins.
        mPlayEpisodeButton = if (data.firstButton?.navigationType == NavigationType.PLAY_EPISODE) data.firstButton else if (data.secondButton?.navigationType == NavigationType.PLAY_EPISODE) data.secondButton else null

        // Binding happens only when a play button exists; if the lifecycle is not yet started,
        // onContextStarted binds later.
        mPlayEpisodeButton?.let { bindServiceIfContextIsValid() }

        // Precondition: at least one button survives validation; if both are null, the !! on the
        // second button throws.
        if (data.firstButton == null) {
            setupOneButtonState(data.secondButton!!)
        } else {
            if (data.secondButton == null) {
                setupOneButtonState(data.firstButton!!)
            } else {
                // Both buttons present: the second button and the divider are shown again, since
                // an earlier single-button initialize() on this view may have hidden them.
                val firstButton: ButtonListEntryView = findViewById(R.id.firstButton)
                firstButton.init(data.firstButton, mCallToActionColor)

                val secondButton: ButtonListEntryView = findViewById(R.id.secondButton)
                secondButton.init(data.secondButton, mCallToActionColor)

                val secondButtonLayout: LinearLayout = findViewById(R.id.secondButton)
                secondButtonLayout.visibility = View.VISIBLE

                val divider = findViewById<View>(R.id.buttonDivider)
                divider.visibility = View.VISIBLE
            }
        }

        // mOnClick is only set here; without valid navigation it is cleared.
        if (ViewDescriptorUtils.isValidNavigation(data)) {
            mOnClick = ViewDescriptorUtils.generateNavigation(context, data)
        } else {
            mOnClick = null
        }
    }

    /**
     * Returns the descriptor unchanged when it is valid, otherwise null; a null input also yields
     * null.
     */
    private fun validatePlayButton(navigable: ButtonDescriptor?): ButtonDescriptor? {
        var navigable = navigable
        if (!ViewDescriptorUtils.isValidButton(navigable)) {
            navigable = null
        }
        return navigable
    }

    /**
     * Does nothing unless the context is a LifecycleOwner. It registers this view for start and
     * stop events, and binds right away only if the lifecycle is already STARTED.
     */
    private fun bindServiceIfContextIsValid() {
        if(context is LifecycleOwner) {
            val radioServiceIntent: Intent = Intent(getContext(), RadioService::class.java)
            val lifecycle = (context as LifecycleOwner).lifecycle
            lifecycle.addObserver(this)
            if(!mServiceBound && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                mServiceBound = context.bindService(radioServiceIntent, this, Context.BIND_AUTO_CREATE)
            }
        }

    }

    /**
     * The single remaining descriptor always goes into the firstButton slot, whichever slot it
     * came from; the second slot and the divider are removed from layout.
     */
    private fun setupOneButtonState(@NonNull buttonDescriptor: ButtonDescriptor) {
        val firstButton: ButtonListEntryView = this.findViewById(R.id.firstButton)
        firstButton.init(buttonDescriptor, mCallToActionColor)

        val secondButtonLayout: LinearLayout = this.findViewById(R.id.secondButton)
        secondButtonLayout.visibility = View.GONE

        val divider = this.findViewById<View>(R.id.buttonDivider)
        divider.visibility = View.GONE
    }

    /**
     * Hides the non-stat title and layout, shows the versus view and the situation row, then fills
     * the row for the live or pregame state.
     */
    private fun setupStatEvent(@NonNull versus: VersusMetadata){
        val nonStatLayout : LinearLayout = findViewById(R.id.nonStatLayout)
        nonStatLayout.visibility = View.GONE

        val statVersusView: MultiFeaturedStatVersusView = this.findViewById(R.id.statVersusView)
        statVersusView.visibility = View.VISIBLE

        val nonStatEventTitle: TextView = findViewById(R.id.nonStatEventTitle)
        nonStatEventTitle.visibility = View.GONE

        val situationDivider: View = findViewById(R.id.situationDivider)
        situationDivider.visibility = View.VISIBLE

        val currentSituationLayout: LinearLayout = findViewById(R.id.currentSituationLayout)
        currentSituationLayout.visibility = View.VISIBLE

        statVersusView.init(ViewDescriptorUtils.createVersusFromMetadata(versus))

        if(data.live){
            setupLiveState()
        }else{
            setupPregameState()
        }
    }

    /**
     * Live: currentPeriod shows the localized live text and the clock is emptied. Pregame:
     * futureTimeTextView shows data.time and the clock shows data.date.
     */
    private fun setupNonStatEvent() {
        val nonStatLayout : LinearLayout = findViewById(R.id.nonStatLayout)
        nonStatLayout.visibility = View.VISIBLE

        val statVersusView: MultiFeaturedStatVersusView = this.findViewById(R.id.statVersusView)
        statVersusView.visibility = View.GONE

        val situationDivider: View = findViewById(R.id.situationDivider)
        situationDivider.visibility = View.VISIBLE

        val currentSituationLayout: LinearLayout = findViewById(R.id.currentSituationLayout)
        currentSituationLayout.visibility = View.VISIBLE

        if(data.live) {
            findViewById<TextView>(R.id.currentPeriod).visibility = View.VISIBLE
            findViewById<TextView>(R.id.futureTimeTextView).visibility = View.GONE
            findViewById<TextView>(R.id.clock).text = ""
            findViewById<TextView>(R.id.currentPeriod).text = context.getString(R.string.live_text)
        } else {
            findViewById<TextView>(R.id.currentPeriod).visibility = View.GONE
            findViewById<TextView>(R.id.futureTimeTextView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.futureTimeTextView).text = ViewDescriptorUtils.generateDateTimeStringFromWrapper(context, data.time)
            findViewById<TextView>(R.id.clock).text = ViewDescriptorUtils.generateDateTimeStringFromWrapper(context, data.date)
        }

        val nonStatEventTitle: TextView = findViewById(R.id.nonStatEventTitle)
        nonStatEventTitle.text = LocalizedStringUtil.getString(context, data.title)
        nonStatEventTitle.visibility = View.VISIBLE

        // Retain-image was enabled on this view in initialize(); the link passed may be null when
        // the descriptor has no image.
        val nonStatEventImage: AbstractAssetImageView = findViewById(R.id.nonStatEventImage)
        nonStatEventImage.loadExternalAsset(data.image?.externalLink)
    }

    /**
     * Live stat layout: the period and clock text come straight from the descriptor, and the
     * versus data is rebuilt and passed to handleEventLive.
     */
    private fun setupLiveState(){
        val currentPeriod: TextView = findViewById(R.id.currentPeriod)
        currentPeriod.visibility = View.VISIBLE

        val futureTimeTextView: TextView = findViewById(R.id.futureTimeTextView)
        futureTimeTextView.visibility = View.GONE

        findViewById<TextView>(R.id.currentPeriod).text = data.period

        val clockVal: TextView = findViewById(R.id.clock)
        clockVal.text = data.clock

        val statVersusView: MultiFeaturedStatVersusView = this.findViewById(R.id.statVersusView)
        data.versus?.let{
            statVersusView.handleEventLive(ViewDescriptorUtils.createVersusFromMetadata(data.versus!!))
        }
    }

    /**
     * Pregame stat layout: the time string goes to futureTimeTextView and the date string to the
     * clock, both built from the descriptor's wrappers.
     */
    private fun setupPregameState(){
        val currentPeriod: TextView = findViewById(R.id.currentPeriod)
        currentPeriod.visibility = View.GONE

        val futureTimeTextView: TextView = findViewById(R.id.futureTimeTextView)
        futureTimeTextView.visibility = View.VISIBLE

        val futureTimeVal: TextView = findViewById(R.id.futureTimeTextView)
        futureTimeVal.text = ViewDescriptorUtils.generateDateTimeStringFromWrapper(context, data.time)

        val clockVal: TextView = findViewById(R.id.clock)
        clockVal.text = ViewDescriptorUtils.generateDateTimeStringFromWrapper(context, data.date)

        val statVersusView: MultiFeaturedStatVersusView = this.findViewById(R.id.statVersusView)
        data.versus?.let {
            statVersusView.handlePreGameEvent(ViewDescriptorUtils.createVersusFromMetadata(data.versus!!))
        }
    }

    /**
     * A null descriptor counts as invalid; otherwise validity is whatever hasValidData reports.
     */
    override fun isValidObject(`object`: ActionableEventDescriptor?): Boolean  = `object`?.hasValidData() ?: false

    /**
     * Assumes the binder is a RadioBinder. Passing PREPARING triggers an immediate refresh, so a
     * matching current broadcast shows the animation at once, whatever the service's real state.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        val binder = service as RadioService.RadioBinder
        mRadioService = binder.service
        mRadioService?.addOnRadioServiceStateChangedListener(this)
        setupNowPlayingBars(RadioService.RadioServiceState.PREPARING)
    }

    /**
     * Only detaches the listener; mServiceBound and mRadioService keep their values until
     * onContextStopped.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        mRadioService?.removeOnRadioServiceStateChangedListener(this)
    }

    override open fun onStateChanged(@NonNull stateEvent: RadioService.RadioServiceState) {
        setupNowPlayingBars(stateEvent)
    }

    /**
     * Acts only while bound, connected and holding a play button. The broadcast id is the "id"
     * query parameter of the button's navigationValue, parsed as a UUID; a missing or malformed id
     * makes the parse throw.
     */
    private fun setupNowPlayingBars(@NonNull radioState: RadioService.RadioServiceState) {
        val service = mRadioService
        if (mServiceBound && service != null && mPlayEpisodeButton != null) {
            val broadcastId = UUID.fromString(Uri.parse((mPlayEpisodeButton as NavigableDescriptor).navigationValue).getQueryParameter("id"))
            // Animates only when the service's current broadcast has that id and the state is
            // PLAYING or PREPARING; any other state or id restores the static icon.
            if (service.currentBroadcast != null && broadcastId == service.currentBroadcast!!.id && (RadioService.RadioServiceState.PLAYING == radioState || RadioService.RadioServiceState.PREPARING == radioState)) {
                context?.let{
                    // The animation arrives through a callback, and animationCreationListener puts
                    // it on the button.
                    ResourceUtil.buildDefaultAudioAnimation(it) {drawable -> animationCreationListener(drawable)}}
            } else {
                stopAudioAnimation()
            }
        }
    }

    /**
     * Ignores a null drawable. The animation is started only after it has been set on the play
     * button's view.
     */
    private fun animationCreationListener(@Nullable animationDrawable: AnimationDrawable?) {
        if (animationDrawable != null && mPlayEpisodeButton != null) {
            val entryView = getPlayButton()
            if (entryView != null) {
                entryView.setDrawable(animationDrawable)
                animationDrawable.start()
            }
        }
    }

    /**
     * Restores the icon defined by the play descriptor, tinted with the call-to-action color.
     */
    private fun stopAudioAnimation() {
        if (mPlayEpisodeButton != null) {
            val entryView = getPlayButton()
            if (entryView != null) {
                entryView.setDrawable(mPlayEpisodeButton!!, mCallToActionColor)
            }
        }
    }

    @Nullable
    private fun getPlayButton(): ButtonListEntryView? {
        // Finds the slot whose bound descriptor equals the play button; returns null when neither
        // slot holds it, for example when it was dropped from the layout.
        return if (mPlayEpisodeButton != null && mPlayEpisodeButton == findViewById<ButtonListEntryView>(R.id.firstButton).buttonDescriptor) {
            findViewById<ButtonListEntryView>(R.id.firstButton)
        } else if (mPlayEpisodeButton != null && mPlayEpisodeButton == findViewById<ButtonListEntryView>(R.id.secondButton).buttonDescriptor) {
            findViewById<ButtonListEntryView>(R.id.secondButton)
        } else {
            null
        }
    }

    /**
     * Rebinds on each start when not already bound and a play button exists; pairs with
     * onContextStopped.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onContextStarted() {
        if(context != null && !mServiceBound && mPlayEpisodeButton != null) {
            mServiceBound = context.bindService(Intent(context, RadioService::class.java), this, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * Removes the listener before unbinding and clears the flag so the next ON_START binds again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onContextStopped() {
        if(context != null && mServiceBound) {
            mRadioService?.removeOnRadioServiceStateChangedListener(this)
            context.unbindService(this)
            mServiceBound = false
        }
    }

    /**
     * The card always reports itself clickable, even when no navigation listener is set.
     */
    override fun isClickable(): Boolean {
        return true
    }

}
