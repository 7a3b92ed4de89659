/*
 * Info-message variant of the detail fragment. It supplies its own layout, fills the views through
 * the base setCommunication, and sets the action button from Action.getInfoMessageAction. The
 * button's handler, updateCommStatus, marks the communication CLICKED on the server.
 */
package elreno.module.dimension.view;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.InfoCommRowDescriptor;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import elreno.domain.Action;
import elreno.manager.AuthenticationManager;
import elreno.service.retrofit.RetrofitCommunicationService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

public class CommunicationInfoDetailFragment extends BaseCommunicationDetailFragment {

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.communication_info_detail_fragment;
    }

    @Override
    public void setCommunication(InfoCommRowDescriptor communication) {
        // The parameter type is already InfoCommRowDescriptor, so only null reaches the else
        // branch and throws.
        if (communication instanceof InfoCommRowDescriptor) {
            super.setCommunication(communication);
            setAction(Action.getInfoMessageAction(getContext(), null, communication, () -> updateCommStatus()));
        } else {
            throw new IllegalArgumentException("Communication is not an instance of InfoCommRowDescriptor");
        }

    }

    /**
     * Sets the status to CLICKED locally before sending, so later taps send nothing. A null status
     * sends nothing. It returns true in every case.
     */
    private boolean updateCommStatus() {
        if (mCommunication.status != null && mCommunication.status.key != CustomerCommunicationStatusTypeCode.CLICKED) {
            if (getContext() != null) {
                mCommunication.status.key = CustomerCommunicationStatusTypeCode.CLICKED;
                RetrofitCommunicationService retrofitService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(getContext(), RetrofitCommunicationService.class);
                String customerId = AuthenticationManager.getInstance().getAuthenticatedCustomerId(getContext());
                retrofitService.updateCommunicationStatus(customerId, mCommunication.id, mCommunication.status.key).enqueue(ElrenoCallback.empty());
            }
        }
        return true;
    }
}
