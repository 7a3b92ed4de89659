/*
 * Wraps an inflated BannerCardView, which holds the descriptor and also acts as the video listener
 * for BaseVideoView. When the card reports expiry, the row hides its described view. Each time the
 * row enters the viewport, it sends VIEWED status for the card's descriptor under the signed-in
 * customer id.
 */
package elreno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.BaseCommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import elreno.manager.AuthenticationManager;
import elreno.module.video.BaseVideoView;
import elreno.module.video.ElrenoVideoViewListener;
import elreno.service.retrofit.RetrofitCommunicationService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.view.googleCard.BannerCardView;
import elreno.view.listeners.ViewViewportStateChangedListener;

public class BannerCommRowView extends BaseVideoView<BaseCommRowDescriptor> implements
        ViewViewportStateChangedListener {

    private BannerCardView bannerCardView;

    public BannerCommRowView(final Context context) {
        this(context, null);
    }

    public BannerCommRowView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerCommRowView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews();
    }

    private void inflateViews() {
        LayoutInflater layoutInflater = getLayoutInflater();
        layoutInflater.inflate(R.layout.banner_comm_row, this);
        bannerCardView = (BannerCardView) findViewById(R.id.bannerCard);
        // The card calls this when its communication expires, and the whole described row is then
        // hidden.
        bannerCardView.setCommunicationCardExpiredCallback(item -> hideDescribedView());
    }

    @Override
    public void init(BaseCommRowDescriptor data) {
        // A null descriptor leaves the card's earlier data in place.
        if (data == null) {
            return;
        }

        bannerCardView.setData(data);

    }

    @Override
    public boolean supportsSponsorRibbon() {
        return false;
    }

    @Override
    protected ElrenoVideoViewListener getVideoListener() {
        return bannerCardView;
    }

    @Override
    public void enteredViewport() {
        // Reads the descriptor back from the card, so it reports whatever init last set. Before
        // init it is null and nothing is sent.
        ViewDescriptor commRowDescriptor = (BaseCommRowDescriptor) bannerCardView.getData();
        if (getContext() != null && commRowDescriptor != null) {
            String customerId = AuthenticationManager.getInstance().getAuthenticatedCustomerId(getContext());
            RetrofitCommunicationService commService =
                    RetrofitFan360ServiceProvider.getRetrofitServiceForClass(getContext(), RetrofitCommunicationService.class);
            // Queued on every entry into the viewport, not only the first. The empty callback
            // means nothing here reads the response.
            commService.updateCommunicationStatus(customerId,
                    commRowDescriptor.id,
                    CustomerCommunicationStatusTypeCode.VIEWED).enqueue(ElrenoCallback.empty());
        }
    }

    /**
     * Leaving the viewport sends no status.
     */
    @Override
    public void exitingViewport() {

    }
}
