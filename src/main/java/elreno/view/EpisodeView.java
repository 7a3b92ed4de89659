/*
 * Shows one episode from an EpisodeDescriptor and marks it as playing when the radio service is
 * playing or preparing that episode. When the context is a LifecycleOwner, the constructor binds
 * RadioService and registers for lifecycle events. Once connected, the view subscribes to service
 * state changes, and each change or init call reruns setupNowPlayingBars. An ON_STOP event
 * unsubscribes and unbinds, after which the bars stop updating. Tapping the view sends a local
 * broadcast that asks for the player for this episode.
 */
package elreno.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.EpisodeDescriptor;

import elreno.module.audio.RadioBroadcastReceiver;
import elreno.module.media.view.RadioService;
import elreno.util.ResourceUtil;
import elreno.util.ViewDescriptorUtils;
import elreno.view.described.DescribedView;

public class EpisodeView extends DescribedView<EpisodeDescriptor> implements ServiceConnection, LifecycleObserver, RadioService.OnRadioServiceStateChangedListener {
    private TextView mTitleView;
    private TextView mShowNameView;
    private SimpleExpandableTextView mDescriptionView;
    private TextView mDateView;
    private TextView mDurationView;
    private SimpleAssetImageView mEpisodeImage;
    private View mEpisodePlayingBarsContainer;
    private SimpleAssetImageView mEpisodePlayingBars;
    private ImageView mDurationIconView;
    private ImageView mDateIconView;

    /**
     * True only between a successful bindService call and the ON_STOP unbind; setupNowPlayingBars
     * does nothing while it is false.
     */
    private boolean mServiceBound;
    private EpisodeDescriptor mEpisode;
    private RadioService mRadioService;

    public EpisodeView(Context context) {
        this(context, null);
    }

    public EpisodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EpisodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.episode_view, this);

        mTitleView = findViewById(R.id.episodeTitleView);
        mShowNameView = findViewById(R.id.showTitleView);
        mDescriptionView = findViewById(R.id.episodeDescription);
        mDateView = findViewById(R.id.dateTextView);
        mDurationView = findViewById(R.id.durationTextView);
        mEpisodeImage = findViewById(R.id.episodeImage);
        mEpisodePlayingBarsContainer = findViewById(R.id.episodePlayingBarsContainer);
        mEpisodePlayingBars = findViewById(R.id.episodePlayingBars);
        mDurationIconView = findViewById(R.id.durationIconView);
        mDateIconView = findViewById(R.id.dateIconView);

        mEpisodeImage.setRetainImage(true);

        setOnClickListener(view -> episodeClicked(view));

        // The built animation reaches animationListener, which sets it on the playing-bars image
        // and starts it.
        ResourceUtil.buildDefaultAudioAnimation(context, drawable -> animationListener(drawable));

        // Register the lifecycle observer and bind to the radio service
        Intent radioServiceIntent = new Intent(getContext(), RadioService.class);

        // A view whose context is not a LifecycleOwner never binds, so setupNowPlayingBars never
        // changes its bars.
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(this);
            mServiceBound = context.bindService(radioServiceIntent, this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mRadioService = ((RadioService.RadioBinder) service).getService();
        mRadioService.addOnRadioServiceStateChangedListener(this);
        // PREPARING counts as active, so the bars appear at once if the service's current
        // broadcast is this episode, until a real state change arrives.
        setupNowPlayingBars(RadioService.RadioServiceState.PREPARING);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mRadioService.removeOnRadioServiceStateChangedListener(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onContextStopped() {
        // Runs once per bind: mServiceBound is cleared after unbindService, so a later stop event
        // skips the unbind.
        if (getContext() != null && mServiceBound) {
            if (mRadioService != null) {
                mRadioService.removeOnRadioServiceStateChangedListener(this);
            }
            getContext().unbindService(this);
            mServiceBound = false;
        }
    }

    @Override
    public void init(EpisodeDescriptor episode) {
        mEpisode = episode;
        mTitleView.setText(episode.title);

        setTextHelper(episode.duration, mDurationView);
        setTextHelper(episode.showName, mShowNameView);

        // The duration icon copies the text view's visibility, so it hides along with an empty
        // duration.
        mDurationIconView.setVisibility(mDurationView.getVisibility());

        // A missing date, or a view with no context, hides the date row.
        if (episode.date == null || getContext() == null) {
            mDateView.setVisibility(View.GONE);
        } else {
            String dateForUI = ViewDescriptorUtils.generateDateTimeStringFromWrapper(getContext(), episode.date);
            setTextHelper(dateForUI, mDateView);
        }

        mDateIconView.setVisibility(mDateView.getVisibility());

        mEpisodeImage.loadExternalAsset(episode.imageUrl);

        // Rechecks the bars for the new episode; before the service connects this returns early.
        setupNowPlayingBars(RadioService.RadioServiceState.PREPARING);

        if (!TextUtils.isEmpty(episode.description)) {
            mDescriptionView.setText(Html.fromHtml(episode.description));
            mDescriptionView.setVisibility(View.VISIBLE);
        } else {
            mDescriptionView.setVisibility(View.GONE);
            mDescriptionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStateChanged(RadioService.RadioServiceState state) {
        setupNowPlayingBars(state);
    }

    private void setupNowPlayingBars(RadioService.RadioServiceState state) {
        // Nothing changes until the service is connected and init has supplied an episode.
        if (!mServiceBound || mRadioService == null || mEpisode == null) {
            return;
        }

        // The episode must have a non-null episodeUrl, since equals is called on it. The bars show
        // only when that URL matches the current broadcast and the state is PLAYING or PREPARING;
        // any other state hides them.
        if (mRadioService.getCurrentBroadcast() != null && mEpisode.episodeUrl.equals(mRadioService.getCurrentBroadcast().url) && (RadioService.RadioServiceState.PLAYING.equals(state) || RadioService.RadioServiceState.PREPARING.equals(state))) {
            mEpisodePlayingBarsContainer.setVisibility(View.VISIBLE);
            if (getContext() != null) {
                // Builds a fresh animation each time the bars are shown and starts it through
                // animationListener.
                ResourceUtil.buildDefaultAudioAnimation(getContext(), drawable -> animationListener(drawable));
            }
        } else {
            mEpisodePlayingBarsContainer.setVisibility(View.GONE);
        }
    }

    private void episodeClicked(View view) {
        LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(
                RadioBroadcastReceiver.buildShowPlayerIntent(mEpisode));
    }

    private void setTextHelper(String episodeDetails, TextView view) {
        // Null or empty text hides the view; otherwise the text is rendered from HTML markup.
        if (!TextUtils.isEmpty(episodeDetails)) {
            view.setText(Html.fromHtml(episodeDetails));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
    }

    private void animationListener(AnimationDrawable animation) {
        if (animation != null) {
            mEpisodePlayingBars.setImageDrawable(animation);
            animation.start();
        }
    }

}
