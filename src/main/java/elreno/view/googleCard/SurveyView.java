/*
 * Shows one survey question with its answer buttons and sends the tapped answer to the
 * communication service. While the bound survey is not responded, each answer button gets touch
 * listeners. answerClicked finds the tapped Answer by the button's tag, shows progress and submits
 * it, and a reply for the same survey id replaces the bound data through setData. A failed submit
 * either reloads the survey for duplicate-answer and expired errors, handing the result to
 * getErrorCallback, or shows the generic failure. Once the survey is responded, initialize shows
 * the completion header and text, and updateView marks the chosen answers.
 */
package elreno.view.googleCard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melrera.fan360.error.Fan360ErrorType;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.Answer;
import com.melrera.elreno.fan360.config.viewDescriptor.SurveyCommRowDescriptor;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import retrofit2.Callback;

import elreno.domain.ElrenoGACategory;
import elreno.manager.AuthenticationManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.service.ElrenoError;
import elreno.service.retrofit.RetrofitCommunicationService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.LocalizedStringUtil;

/**
 * Survey question view. It submits the tapped answer; once the survey is responded it shows the
 * chosen answer and the survey's completion title and text instead of clickable answers.
 */
public class SurveyView extends BaseQAView<SurveyCommRowDescriptor> {

    /**
     * Holds the survey's completion text. It is bound in inflateView, and initialize shows it only
     * for a responded survey whose text is not empty.
     */
    private TextView mCompletionText;

    public SurveyView(Context context) {
        this(context, null);
    }

    public SurveyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors pass a null attribute set and a zero default style here.
     */
    public SurveyView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }

    /**
     * Inflates base_survey_view into this view and looks up the base class's image, title and
     * padding views as well as mCompletionText, which initialize reads.
     */
    @Override
    protected void inflateView() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.base_survey_view, this);

        mNoImagePadding = findViewById(R.id.baseSurveyNoImagePadding);
        mQuestionTitleLayout = findViewById(R.id.questionTitleLayout);
        mQuestionTitle = findViewById(R.id.surveyQuestion);
        mQAImage = findViewById(R.id.surveyCardImage);
        mQAImage.setRetainImage(true);
        mCompletionText = findViewById(R.id.surveyCompletionText);
    }

    @Override
    protected Callback<SurveyCommRowDescriptor> getErrorCallback() {
        // Used to reload the survey after a duplicate-answer or expired error; a successful reload
        // replaces the bound data.
        return ElrenoCallback.of(SurveyCommRowDescriptor.class)
                .onSuccess((call, response) -> updateData(
                        response.body()
                ))
                .onFailure((call, t) -> showUpdateFailedError(t));
    }

    /**
     * Runs the base setup first, then sets the completion views; with no data bound, both keep
     * whatever visibility they had. For a responded survey whose completion title resolves to an
     * empty string, the header falls back to R.string.survey_answered_header.
     */
    @Override
    public void initialize() {
        super.initialize();

        if (getData() != null) {
            if (isResponded()) {
                String completionTitle = LocalizedStringUtil.getString(getContext(), getData().completionTitle);
                mPollAnswerHeader.setText(TextUtils.isEmpty(completionTitle)
                        ? getContext().getString(R.string.survey_answered_header) : completionTitle);
                mPollAnswerHeader.setVisibility(View.VISIBLE);

                String completionText = LocalizedStringUtil.getString(getContext(), getData().completionText);
                mCompletionText.setText(completionText);
                // An empty completion text hides the view instead of leaving a blank line.
                mCompletionText.setVisibility(TextUtils.isEmpty(completionText) ? View.GONE : View.VISIBLE);
            } else {
                mPollAnswerHeader.setVisibility(View.GONE);
                mCompletionText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unanswered surveys get clickable buttons; a responded survey marks the answer the user chose.
     */
    @Override
    protected void updateView(int index, QuestionAnswerButtonView questionAnswerButtonView, Answer answer) {
        // isResponded reads getData(), so this relies on data being bound whenever buttons are
        // updated.
        if (!isResponded()) {
            questionAnswerButtonView.setAnswer(answer);
            initializeTouchListeners(questionAnswerButtonView);
        } else {
            questionAnswerButtonView.setAnswer(answer, answer.userSelected, false);
        }
    }

    @Override
    protected void answerClicked(final QuestionAnswerButtonView view) {
        super.answerClicked(view);

        // Kept in a local so the failure handler below reports the commId of the survey that was
        // tapped, even if other data is bound by then.
        final SurveyCommRowDescriptor surveyCommRowDescriptor = getData();
        // the tag carries the answer id; no answer is sent if it matches none of the answers
        final String answerId = (String) view.getTag();
        Answer answerClicked = null;
        if (answerId != null) {
            for (final Answer answer : surveyCommRowDescriptor.answers) {
                if (answer.id.equals(answerId)) {
                    answerClicked = answer;
                    // check mark and progress spinner until the server replies
                    view.setAnswered(false, false);
                    // The first answer with a matching id wins.
                    break;
                }
            }
        }

        // The submit runs whether or not a match was found; answerClicked stays null when the tag
        // was missing or matched no answer.
        final RetrofitCommunicationService communicationService =
                RetrofitFan360ServiceProvider.getRetrofitServiceForClass(getContext(),
                        RetrofitCommunicationService.class);

        // The reply body is the updated survey, which goes to showSurveyAnswered; a failure goes
        // to handleAnswerError with the captured commId.
        communicationService.submitSurveyAnswer(
                AuthenticationManager.getInstance().getAuthenticatedCustomerId(getContext()),
                surveyCommRowDescriptor.commId,
                answerClicked
        ).enqueue(ElrenoCallback.of(SurveyCommRowDescriptor.class)
                .onSuccess((call, response) -> showSurveyAnswered(response.body()))
                .onFailure((call, t) -> handleAnswerError(t, surveyCommRowDescriptor.commId)));
    }

    /**
     * Protected so subclasses can change the reaction. For example, an ElrenoError whose Fan360
     * error type is EXPIRED reloads the survey by commId for the signed-in customer. An
     * ElrenoError without a Fan360 error, or any other Throwable, goes straight to showFailError.
     */
    protected void handleAnswerError(final Throwable t, String commId) {
        // DUPLICATE_ANSWER and EXPIRED reload the survey to show its real state; any other error
        // shows the generic failure.
        if (t instanceof ElrenoError && ((ElrenoError) t).getFan360Error() != null
                && (Fan360ErrorType.DUPLICATE_ANSWER.equals(((ElrenoError) t).getFan360Error().type)
                || Fan360ErrorType.EXPIRED.equals(((ElrenoError) t).getFan360Error().type))) {
            final RetrofitCommunicationService communicationService =
                    RetrofitFan360ServiceProvider.getRetrofitServiceForClass(getContext(),
                            RetrofitCommunicationService.class);
            // The reload result is handled by getErrorCallback rather than by showSurveyAnswered,
            // so no submit analytics event is sent for it.
            communicationService.getSurveyDetailsById(commId,
                    AuthenticationManager.getInstance().getAuthenticatedCustomerId(getContext()),
                    null)
                    .enqueue(getErrorCallback());
        } else {
            showFailError();
        }
    }

    private void showSurveyAnswered(final SurveyCommRowDescriptor surveyCommRowDescriptor) {
        // Ignores a null body and any reply for another survey than the one bound now.
        if (surveyCommRowDescriptor == null || !surveyCommRowDescriptor.id.equals(getData().id)) {
            return;
        }

        // The submit analytics event is sent only for a reply that passed the check above.
        FirebaseAnalyticsManager.getInstance(getContext())
                .sendGAEvent(getContext(), R.string.ga_submit_survey, ElrenoGACategory.COMMUNICATION, 0);

        setData(surveyCommRowDescriptor);
    }

    /**
     * A missing status counts as not responded; only the RESPONDED key counts as responded.
     * getData() must not be null when this is called.
     */
    private boolean isResponded() {
        return getData().status != null && getData().status.key == CustomerCommunicationStatusTypeCode.RESPONDED;
    }
}
