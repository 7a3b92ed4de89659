/*
 * Hosts an InformationCardView inside a BaseVideoView row, passing it the InfoCommRowDescriptor
 * and using the card as the video listener. When the card reports that its communication has
 * expired, the row hides itself. When the row enters the viewport, it reports the communication as
 * viewed for the authenticated customer.
 */
package elreno.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.InfoCommRowDescriptor;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import elreno.manager.AuthenticationManager;
import elreno.module.video.BaseVideoView;
import elreno.module.video.ElrenoVideoViewListener;
import elreno.service.retrofit.RetrofitCommunicationService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.view.googleCard.InformationCardView;
import elreno.view.listeners.ViewViewportStateChangedListener;

public class InfoCommRowView extends BaseVideoView<InfoCommRowDescriptor> implements ViewViewportStateChangedListener {

    private InformationCardView mInfoCardView;

    public InfoCommRowView(Context context) {
        this(context, null);
    }

    public InfoCommRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoCommRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getLayoutInflater().inflate(R.layout.info_comm_row, this);
        mInfoCardView = findViewById(R.id.infoCard);
        mInfoCardView.setCommunicationCardExpiredCallback(item -> hideDescribedView());
    }

    @Override
    public void init(InfoCommRowDescriptor data) {
        // A null descriptor is ignored, so the card keeps whatever data it had.
        if (data == null) {
            return;
        }

        mInfoCardView.setData(data);
    }

    @Override
    protected ElrenoVideoViewListener getVideoListener() {
        return mInfoCardView;
    }

    @Override
    public void enteredViewport() {

        // Reads the data back from the card, so nothing is reported before init has supplied a
        // descriptor.
        InfoCommRowDescriptor infoData = (InfoCommRowDescriptor) mInfoCardView.getData();

        if (getContext() == null || infoData == null) {
            return;
        }

        String customerId = AuthenticationManager.getInstance().getAuthenticatedCustomerId(getContext());

        RetrofitCommunicationService communicationService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(getContext(), RetrofitCommunicationService.class);
        // The empty callback drops the response, and a request goes out on every entry into the
        // viewport, not just the first.
        communicationService.updateCommunicationStatus(customerId, infoData.id, CustomerCommunicationStatusTypeCode.VIEWED).enqueue(ElrenoCallback.empty());

    }

    @Override
    public void exitingViewport() {

    }

    @Override
    public boolean supportsSponsorRibbon() {
        return false;
    }
}
