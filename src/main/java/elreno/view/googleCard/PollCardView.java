/*
 * Card that wraps a single PollView filling its width. Each initialize creates the PollView only
 * once, then pushes the card's current data into it and registers the card as its expiry callback.
 * When the inner view reports expiry, the card expires itself, and the inner view's video player
 * is exposed to the base class.
 */
package elreno.view.googleCard;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.elreno.fan360.config.viewDescriptor.BaseCommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.PollCommRowDescriptor;

import elreno.module.video.ElrenoExoPlayerView;

public class PollCardView extends QACardView<PollCommRowDescriptor> implements ExpirableCommunicationCardView.CommunicationCardExpiredCallback {
    private PollView mPollView;

    public PollCardView(Context context) {
        this(context, null);
    }

    public PollCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PollCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Creating the child only once keeps repeated initialize calls from stacking extra
        // PollViews.
        if (mPollView == null) {
            mPollView = new PollView(getContext());
            addView(mPollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mPollView.setShowNoImagePadding(false);
        // The inner view is refreshed with the card's data on every initialize, not only the
        // first.
        mPollView.setData(getData());
        mPollView.setCommunicationCardExpiredCallback(this);
    }

    @Override
    protected ElrenoExoPlayerView getExoPlayer() {
        // Null until initialize has created the inner view.
        return mPollView != null ? mPollView.mElrenoExoPlayer : null;
    }

    @Override
    public void cardHasExpired(BaseCommRowDescriptor commRowDescriptor) {
        // Expiry from the inner poll is turned into expiry of this whole card.
        expireCommunicationCard();
    }
}
