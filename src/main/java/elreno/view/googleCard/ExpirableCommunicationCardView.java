/*
 * Drives a communication card that can carry a sponsor ribbon, a video and an expiration date.
 * initialize shows or hides the ribbon and prepares the video from the current descriptor. The
 * video lifecycle calls go to whatever player the subclass returns from getExoPlayer, and each one
 * does nothing when that player is null. A tap caches the player, then either reports the card as
 * expired through the registered callback or opens the descriptor's detail link. Before opening
 * the link it sends a READ status update when the status is not already READ.
 */
package elreno.view.googleCard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.exoplayer2.ui.PlayerView;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.BaseCommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.SponsorDescriptor;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import java.util.Date;

import elreno.domain.Action;
import elreno.manager.AuthenticationManager;
import elreno.module.main.ElrenoLogger;
import elreno.module.video.ElrenoExoPlayerView;
import elreno.module.video.ElrenoVideoViewListener;
import elreno.service.retrofit.RetrofitCommunicationService;
import elreno.service.retrofit.callback.ElrenoEmptyRetrofitCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.ElrenoNavigator;
import elreno.util.ViewDescriptorUtils;
import elreno.view.sponsor.SponsorRibbonView;

/**
 * Subclasses supply the layout's video view through getExoPlayer and inherit the expiry,
 * status-update and navigation behaviour.
 */
public abstract class ExpirableCommunicationCardView<T extends BaseCommRowDescriptor> extends ActionableCardView<T>
    implements ElrenoVideoViewListener {

    /**
     * Expiry depends on this field: while it is null, isCommunicationCardExpired returns false, so
     * even a past-dated card navigates normally, and expireCommunicationCard does nothing.
     */
    protected CommunicationCardExpiredCallback mCommunicationCardExpiredCallback;

    public ExpirableCommunicationCardView(Context context) {
        this(context, null);
    }

    public ExpirableCommunicationCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpirableCommunicationCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRadius(0);
    }

    @Override
    protected ViewGroup.LayoutParams updateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Only margin-capable params are changed; any other kind is returned untouched. Horizontal
        // margins become zero and both vertical margins equal getCardPadding().
        if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.leftMargin = 0;
            marginLayoutParams.rightMargin = 0;
            marginLayoutParams.topMargin = getCardPadding();
            marginLayoutParams.bottomMargin = getCardPadding();
        }
        return layoutParams;
    }

    @Override
    protected void initialize() {
        // The ribbon is optional in the layout. When it exists, the sponsor is tagged with this
        // card's type before update, and the ribbon is registered for visibility listening.
        SponsorRibbonView rv = findViewById(R.id.sponsorRibbonView);
        if(rv != null) {
            SponsorDescriptor sponsor = getData().sponsor;
            if(sponsor != null) {
                sponsor.parentViewType = getData().type;
                rv.setVisibility(VISIBLE);
                rv.update(sponsor);
                ViewDescriptorUtils.setupViewForVisibilityListening(rv);
            } else {
                rv.setVisibility(GONE);
            }
        }

        // The player is prepared here as soon as the data has a video, and setupPlayer can prepare
        // it again on request.
        ElrenoExoPlayerView expoPlayerView = getExoPlayer();
        if(expoPlayerView != null) {
            if(hasVideo()) {
                expoPlayerView.setVisibility(VISIBLE);
                expoPlayerView.setupPlayerView(getData().videoUrl, getData().commId);
            } else {
                expoPlayerView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onPause() {
        ElrenoExoPlayerView exoPlayerView = getExoPlayer();
        if(exoPlayerView != null)
            exoPlayerView.pause();
    }

    @Override
    public void onResume() {
        ElrenoExoPlayerView exoPlayerView = getExoPlayer();
        if(exoPlayerView != null)
            exoPlayerView.resume();
    }

    @Override
    public PlayerView setupPlayer() {
        ElrenoExoPlayerView exoPlayerView = getExoPlayer();
        if(hasVideo() && exoPlayerView != null)
            return exoPlayerView.setupPlayerView(getData().videoUrl, getData().commId);
        return null;
    }

    @Override
    public void releasePlayer() {
        ElrenoExoPlayerView exoPlayerView = getExoPlayer();
        if(exoPlayerView != null)
            exoPlayerView.release();
    }

    @Override
    public void setPlayWhenReady(boolean autoplay) {
        ElrenoExoPlayerView exoPlayerView = getExoPlayer();
        if(exoPlayerView != null)
            exoPlayerView.setPlayWhenReady(autoplay);
    }

    @Override
    public boolean isInBounds(Rect scrollBounds) {
        ElrenoExoPlayerView exoPlayerView = getExoPlayer();
        if(exoPlayerView != null)
            return exoPlayerView.isVideoInBounds(scrollBounds);
        return false;
    }

    protected abstract ElrenoExoPlayerView getExoPlayer();

    @Override
    protected View createActionUI(Action action, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.comm_action, parent, false);
        Button tv = view.findViewById(R.id.cardActionBtn);
        if(action.getNameResId() > 0) {
            tv.setText(action.getNameResId());
        } else {
            tv.setText(action.getName());
        }
        tv.setOnClickListener(action.getClickAction());
        return view;
    }

    public void setCommunicationCardExpiredCallback(CommunicationCardExpiredCallback cb) {
        mCommunicationCardExpiredCallback = cb;
    }

    public CommunicationCardExpiredCallback getCommunicationCardExpiredCallback() {
        return mCommunicationCardExpiredCallback;
    }

    /**
     * Check if this card has expired
     *
     * @return true    If there is a callback, an expired date and the expired date is before the current time
     */
    protected boolean isCommunicationCardExpired() {
        // All four checks must pass. For example, with a callback set, data present and an
        // expirationDate one second ago, this returns true; with no callback it returns false
        // whatever the date.
        return mCommunicationCardExpiredCallback != null && getData() != null && getData().expirationDate != null && getData().expirationDate.before(new Date());
    }

    /**
     * Expires this communication card
     */
    protected void expireCommunicationCard() {
        if(mCommunicationCardExpiredCallback != null && getData() != null) {
            // The application context is used for the message, which appears before the callback
            // receives the expired descriptor.
            ElrenoLogger.showPrettyError(getContext().getApplicationContext(), R.string.card_has_expired);
            mCommunicationCardExpiredCallback.cardHasExpired(getData());
        }
    }

    /**
     * Always returns true, whether or not a request is sent. No request is sent when status is
     * null or already CLICKED.
     */
    protected boolean updateStatusClicked() {
        if(getData().status != null && getData().status.key != CustomerCommunicationStatusTypeCode.CLICKED) {
            sendUpdate(CustomerCommunicationStatusTypeCode.CLICKED);
        }
        return true;
    }

    protected void sendUpdate(CustomerCommunicationStatusTypeCode newStatus) {
        // The request is queued asynchronously with an empty callback, so its outcome is not
        // checked here, and the local descriptor's status is left unchanged.
        RetrofitCommunicationService commService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(getContext(), RetrofitCommunicationService.class);
        BaseCommRowDescriptor data = getData();
        commService.updateCommunicationStatus(AuthenticationManager.getInstance().getAuthenticatedCustomerId(getContext()), data.commId, newStatus).enqueue(new ElrenoEmptyRetrofitCallback());
    }

    @Override
    public void onCardClicked() {
        ElrenoExoPlayerView exoPlayerView = getExoPlayer();
        // The player is cached before the expiry check, so this happens on both the expired path
        // and the navigation path.
        if(hasVideo() && exoPlayerView != null)
            exoPlayerView.cachePlayer();
        if(isCommunicationCardExpired()) {
            expireCommunicationCard();
        } else {
            BaseCommRowDescriptor data = getData();
            // If the link is not a valid navigation, the tap has no further effect.
            if(ViewDescriptorUtils.isValidNavigation(data.fullDetailLink)) {
                Intent i = ElrenoNavigator.generateIntent(getContext(), data.fullDetailLink);
                i.putExtra("id", data.commId);
                // When needsUpdated is set, only the id extra goes with the intent, not the
                // descriptor itself.
                if(!data.needsUpdated) {
                    i.putExtra("communication", data);
                }
                // The READ update is queued before the activity starts and is not awaited.
                if(data.status.key != CustomerCommunicationStatusTypeCode.READ) {
                    sendUpdate(CustomerCommunicationStatusTypeCode.READ);
                }
                getContext().startActivity(i);
            }
        }
    }

    /**
     * Null data, or a null or empty videoUrl, means there is no video. Both setupPlayer and
     * onCardClicked rely on this check.
     */
    protected boolean hasVideo() {
        if(getData() == null)
            return false;
        return !TextUtils.isEmpty(getData().videoUrl);
    }

    /**
     * Use this to expire the communication card
     */
    public interface CommunicationCardExpiredCallback {
        /**
         * Callback for when card has expired
         *
         * @param item The expired item
         */
        void cardHasExpired(BaseCommRowDescriptor item);
    }
}
