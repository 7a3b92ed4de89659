package elreno.view.googleCard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.melrera.fan360.error.Fan360ErrorType;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.Answer;
import com.melrera.elreno.fan360.config.viewDescriptor.PollCommRowDescriptor;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import retrofit2.Callback;

import elreno.domain.ElrenoGACategory;
import elreno.manager.AuthenticationManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.service.ElrenoError;
import elreno.service.retrofit.RetrofitCommunicationService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

/**
 * Poll question view. It submits the tapped answer and shows answer percentages once the poll is
 * responded or closed.
 */
public class PollView extends BaseQAView<PollCommRowDescriptor> {

    public PollView(Context context) {
        this(context, null);
    }

    public PollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PollView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }

    @Override
    protected void inflateView() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.base_poll_view, this);

        mNoImagePadding = findViewById(R.id.basePollNoImagePadding);
        mQuestionTitleLayout = findViewById(R.id.questionTitleLayout);
        mQuestionTitle = findViewById(R.id.pollQuestion);
        mQAImage = findViewById(R.id.pollCardImage);
        mQAImage.setRetainImage(true);
    }

    @Override
    protected Callback<PollCommRowDescriptor> getErrorCallback() {
        // Used to reload the poll after a duplicate-answer or expired error; a successful reload
        // replaces the bound data.
        return ElrenoCallback.of(PollCommRowDescriptor.class)
                .onSuccess((call, response) -> updateData(
                        response.body()
                ))
                .onFailure((call, t) -> showUpdateFailedError(t));
    }

    @Override
    public void initialize() {
        super.initialize();

        // Percentages are set without animation here, because this path rebinds stored results
        // rather than a fresh answer.
        if (getData() != null) {
            // see if an update finished with the poll answered
            final boolean isRespondedUpdate = getData().status.key == CustomerCommunicationStatusTypeCode.RESPONDED;
            // If answered or closed update the percents to reflect the current answer counts
            if (isRespondedUpdate || getData().isClosed) {
                // set the percentages correctly
                setPercentages(getData().answers, false);
            }

            // if responded show the response header
            if (isRespondedUpdate) {
                // Only a responded poll gets the header; a closed but unanswered poll shows
                // percentages without it.
                mPollAnswerHeader.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Open, unanswered polls get clickable buttons. Otherwise each button shows its result, marked
     * by userSelected and anyCorrect.
     */
    @Override
    protected void updateView(int index, QuestionAnswerButtonView questionAnswerButtonView, Answer answer) {
        // get the poll descriptor
        final PollCommRowDescriptor pollCommRowDescriptor = getData();
        // see if an update finished with the poll answered
        final boolean isRespondedUpdate = pollCommRowDescriptor.status.key == CustomerCommunicationStatusTypeCode.RESPONDED;

        // display only the poll if it's not been answered and the it's still open
        if (!isRespondedUpdate && !pollCommRowDescriptor.isClosed) { // display the poll ready to be answered
            // update the text and default background first
            questionAnswerButtonView.setAnswer(answer);
            // initialize the touch listeners for the buttons
            initializeTouchListeners(questionAnswerButtonView);
        } else { // display the poll answered
            // display the poll answer percentage with the right background based on if a poll answer was correct or incorrect
            questionAnswerButtonView.setAnswer(answer, answer.userSelected, pollCommRowDescriptor.anyCorrect);
        }
    }

    /*
     * Animate the answer selection
     */
    @Override
    protected void answerClicked(final QuestionAnswerButtonView view) {
        // animate the answer selections
        super.answerClicked(view);

        // get the answer
        final PollCommRowDescriptor pollCommRowDescriptor = getData();
        // get the tag that represents the answer ID
        final String answerId = (String) view.getTag();
        // no answer is sent if the tag matches none of the answers
        Answer answerClicked = null;
        // With a null or unmatched tag, answerClicked stays null and no button is marked, but the
        // submit below is still sent.
        if (answerId != null) {
            // set the poll answer selection now that it has been answered
            for (final Answer answer : pollCommRowDescriptor.answers) {
                // find the matching answer
                if (answer.id.equals(answerId)) {
                    answerClicked = answer;
                    // Marks the tapped button with its indicator and a progress spinner until the
                    // server replies.
                    view.setAnswered(pollCommRowDescriptor.anyCorrect, answer.correct);
                    break;
                }
            }
        }

        // get the communication service
        final RetrofitCommunicationService communicationService =
                RetrofitFan360ServiceProvider.getRetrofitServiceForClass(getContext(),
                        RetrofitCommunicationService.class);

        // The reply is checked and animated by animatePollAnswerUpdate; errors go to
        // handleAnswerError with this poll's commId.
        communicationService.submitPollAnswer(
                AuthenticationManager.getInstance().getAuthenticatedCustomerId(getContext()),
                pollCommRowDescriptor.commId,
                answerClicked
        ).enqueue(ElrenoCallback.of(PollCommRowDescriptor.class)
                .onSuccess((call, response) -> animatePollAnswerUpdate(response.body()))
                .onFailure((call, t) -> handleAnswerError(t, pollCommRowDescriptor.commId)));
    }

    protected void handleAnswerError(final Throwable t, String commId) {
        // Only DUPLICATE_ANSWER and EXPIRED reload the poll to show its real state; any other
        // error, or a non-ElrenoError, shows the generic failure.
        if (t instanceof ElrenoError && ((ElrenoError) t).getFan360Error() != null
                && (Fan360ErrorType.DUPLICATE_ANSWER.equals(((ElrenoError) t).getFan360Error().type)
                || Fan360ErrorType.EXPIRED.equals(((ElrenoError) t).getFan360Error().type))) {
            // reload the poll details to show its current state
            final RetrofitCommunicationService communicationService =
                    RetrofitFan360ServiceProvider.getRetrofitServiceForClass(getContext(),
                            RetrofitCommunicationService.class);
            communicationService.getPollDetailsById(commId,
                    AuthenticationManager.getInstance().getAuthenticatedCustomerId(getContext()),
                    null)
                    .enqueue(getErrorCallback());
        } else {
            showFailError();
        }
    }

    /*
     * Sets the returned poll data once the animation ends and shows the answer percentages.
     */
    private void animatePollAnswerUpdate(final PollCommRowDescriptor pollCommRowDescriptor) {
        // Ignores a null body and any reply whose id differs from the poll bound now.
        if (pollCommRowDescriptor == null || !pollCommRowDescriptor.id.equals(getData().id)) {
            return; // If this update isn't for us, then do no more work
        }

        FirebaseAnalyticsManager.getInstance(getContext())
                .sendGAEvent(getContext(), R.string.ga_submit_poll, ElrenoGACategory.COMMUNICATION, 0);

        final AnimatorSet set = new AnimatorSet();
        // setData is deferred to the set's end listener. The percentages below are applied from
        // the reply in any case.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                // stub
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // update the data on the view
                setData(pollCommRowDescriptor);
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                // stub
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
                // stub
            }
        });
        // start the animation
        set.start();

        // set the percentages for the question answer views
        setPercentages(pollCommRowDescriptor.answers);
    }



}
