package elreno.module.dimension.view;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.InfoCommRowDescriptor;

/**
 * Detail screen of a message (the communication deep link, with its id): the message passed in, or
 * fetched by id, shown by the CommunicationInfoDetailFragment of its layout.
 */
public class CommunicationInfoDetailActivity extends BaseCommunicationDetailActivity<InfoCommRowDescriptor> {

    @Override
    public int getContentResourceID() {
        return R.layout.communication_info_detail_activity;
    }

    @Override
    protected int getFragmentId() {
        return R.id.communicationDetailFragment;
    }

    @Override
    protected Class<InfoCommRowDescriptor> getDataType() {
        return InfoCommRowDescriptor.class;
    }
}
