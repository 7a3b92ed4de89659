/*
 * Shows a survey card as a row that also takes part in video playback. The constructor inflates
 * the layout, finds the card and hides the whole row when the card reports that it has expired.
 * The card holds the row's data and also serves as its video listener. On entering the viewport,
 * the row marks the survey's communication as viewed for the signed-in customer through a Retrofit
 * call.
 */
package elreno.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.BaseQACommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.SurveyCommRowDescriptor;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import elreno.manager.AuthenticationManager;
import elreno.module.video.BaseVideoView;
import elreno.module.video.ElrenoVideoViewListener;
import elreno.service.retrofit.RetrofitCommunicationService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.view.googleCard.SurveyCardView;
import elreno.view.listeners.ViewViewportStateChangedListener;

public class SurveyCommRowView extends BaseVideoView<SurveyCommRowDescriptor> implements ViewViewportStateChangedListener {

    private SurveyCardView mSurveyCardView;
    public SurveyCommRowView(Context context) {
        this(context, null);
    }

    public SurveyCommRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurveyCommRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        getLayoutInflater().inflate(R.layout.survey_comm_row, this);

        mSurveyCardView = (SurveyCardView) findViewById(R.id.surveyCard);
        // The expired item passed to the callback is not used; the row as a whole is hidden.
        mSurveyCardView.setCommunicationCardExpiredCallback(item -> hideDescribedView());
    }

    @Override
    public void init(SurveyCommRowDescriptor data) {

        // A null descriptor is ignored, so the card keeps whatever data it already shows.
        if (data == null) {
            return;
        }

        mSurveyCardView.setData(data);
    }

    @Override
    protected ElrenoVideoViewListener getVideoListener() {
        return mSurveyCardView;
    }

    @Override
    public void enteredViewport() {
        // The descriptor is read back from the card, not stored here, and is cast to the QA base
        // type to reach its id.
        BaseQACommRowDescriptor surveyCommRowDescriptor = (BaseQACommRowDescriptor) mSurveyCardView.getData();
        // Before init has supplied data there is no id to report, so nothing is sent.
        if(getContext() == null || surveyCommRowDescriptor == null){
            return;
        }
        String currentCustomerId = AuthenticationManager.getInstance().getAuthenticatedCustomerId(getContext());
        RetrofitCommunicationService retrofitCommunicationService = RetrofitFan360ServiceProvider
                .getRetrofitServiceForClass(getContext(), RetrofitCommunicationService.class);
        // Runs on each entry into the viewport, so scrolling the row back into view sends VIEWED
        // again.
        retrofitCommunicationService.updateCommunicationStatus(currentCustomerId, surveyCommRowDescriptor.id, CustomerCommunicationStatusTypeCode.VIEWED).enqueue(ElrenoCallback.empty());
    }

    @Override
    public void exitingViewport() {

    }

    @Override
    public boolean supportsSponsorRibbon() {
        return false;
    }
}
