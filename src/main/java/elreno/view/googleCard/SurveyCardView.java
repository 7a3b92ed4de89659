/*
 * Card that wraps a single SurveyView filling its width, in the same way as the poll card. Each
 * initialize drops the minimum height to zero and creates the SurveyView only once. It then pushes
 * the current data into the survey and registers the card as its expiry callback, and it exposes
 * the survey's video player to the base class.
 */
package elreno.view.googleCard;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.elreno.fan360.config.viewDescriptor.BaseCommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.SurveyCommRowDescriptor;

import elreno.module.video.ElrenoExoPlayerView;

public class SurveyCardView extends QACardView<SurveyCommRowDescriptor> implements ExpirableCommunicationCardView.CommunicationCardExpiredCallback {
    private SurveyView mSurveyView;

    public SurveyCardView(Context context) {
        this(context, null);
    }

    public SurveyCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurveyCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize() {
        super.initialize();
        // A zero minimum height lets the card shrink to the survey's content height.
        setMinimumHeight(0);

        // Creating the child only once keeps repeated initialize calls from adding more
        // SurveyViews.
        if (mSurveyView == null) {
            mSurveyView = new SurveyView(getContext());
            addView(mSurveyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        mSurveyView.setShowNoImagePadding(false);
        // Fresh card data reaches the survey on every initialize.
        mSurveyView.setData(getData());
        mSurveyView.setCommunicationCardExpiredCallback(this);
    }

    @Override
    protected ElrenoExoPlayerView getExoPlayer() {
        // Null until initialize has created the survey view.
        return mSurveyView != null ? mSurveyView.mElrenoExoPlayer : null;
    }

    @Override
    public void cardHasExpired(BaseCommRowDescriptor commRowDescriptor) {
        // Expiry reported by the survey expires this whole card.
        expireCommunicationCard();
    }
}
