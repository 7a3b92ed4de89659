/*
 * Inflates poll_comm_row as a BaseVideoView row whose PollCardView both holds the descriptor and
 * handles the row's video events. When the viewport tracking calls enteredViewport, the row sends
 * a VIEWED status for this poll and the signed-in customer through the Retrofit communication
 * service. The call is enqueued, so it runs asynchronously, with ElrenoCallback.empty() as its
 * callback. When the card reports that it has expired, the row hides itself through
 * hideDescribedView.
 */
package elreno.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.PollCommRowDescriptor;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import elreno.manager.AuthenticationManager;
import elreno.module.video.BaseVideoView;
import elreno.module.video.ElrenoVideoViewListener;
import elreno.service.retrofit.RetrofitCommunicationService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.view.googleCard.PollCardView;
import elreno.view.listeners.ViewViewportStateChangedListener;

/**
 * Row hosting a PollCardView; it reports a VIEWED status each time it enters the viewport.
 */
public class PollCommRowView extends BaseVideoView<PollCommRowDescriptor> implements ViewViewportStateChangedListener {

    private PollCardView mPollCardView;

    public PollCommRowView(Context context) {
        this(context, null);
    }

    public PollCommRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PollCommRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getLayoutInflater().inflate(R.layout.poll_comm_row, this);
        mPollCardView = findViewById(R.id.pollCard);
        // an expired card leaves the list
        mPollCardView.setCommunicationCardExpiredCallback(item -> hideDescribedView());
    }

    @Override
    public void init(PollCommRowDescriptor data) {
        if (data == null) {
            return;
        }

        // The descriptor is kept only in the card; enteredViewport reads it back from there, so no
        // status is sent before a non-null init.
        mPollCardView.setData(data);
    }

    @Override
    protected ElrenoVideoViewListener getVideoListener() {
        // Video events for this row go to the poll card.
        return mPollCardView;
    }

    @Override
    public void enteredViewport() {
        PollCommRowDescriptor pollData = mPollCardView.getData();
        // Null data means init has not yet given the card a descriptor, so there is no poll id to
        // report.
        if (getContext() == null || pollData == null) {
            return;
        }
        // The customer comes from AuthenticationManager and the poll from the card's descriptor
        // id.
        String customerId = AuthenticationManager.getInstance().getAuthenticatedCustomerId(getContext());
        RetrofitCommunicationService communicationService = RetrofitFan360ServiceProvider
                .getRetrofitServiceForClass(getContext(), RetrofitCommunicationService.class);
        communicationService.updateCommunicationStatus(customerId, pollData.id, CustomerCommunicationStatusTypeCode.VIEWED).enqueue(ElrenoCallback.empty());
    }

    /**
     * Leaving the viewport sends nothing; only entering it reports a status.
     */
    @Override
    public void exitingViewport() {

    }

    /**
     * Poll rows never show a sponsor ribbon.
     */
    @Override
    public boolean supportsSponsorRibbon() {
        return false;
    }
}
