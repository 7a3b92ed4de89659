package elreno.view.googleCard;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.melrera.fan360.error.Fan360ErrorType;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.Answer;
import com.melrera.elreno.fan360.config.BaseQACommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.SponsorDescriptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Callback;

import elreno.module.main.ElrenoLogger;
import elreno.module.video.ElrenoExoPlayerView;
import elreno.module.video.ElrenoVideoViewListener;
import elreno.service.ElrenoError;
import elreno.util.ViewDescriptorUtils;
import elreno.view.AbstractAssetImageView;
import elreno.view.LikeViewWithDate;
import elreno.view.sponsor.SponsorRibbonView;

/**
 * Question-and-answer card. Subclasses supply the layout through inflateView() and set
 * mQuestionTitle and mQAImage. Answer buttons are found by numbered ids. mData stays null until
 * setData(), and until then initialize() does nothing.
 */
public abstract class BaseQAView<T extends BaseQACommRowDescriptor> extends LinearLayout implements ElrenoVideoViewListener {
    
    public List<QuestionAnswerButtonView> mAnswerViews;
    protected TextView mQuestionTitle = null;
    protected TextView mPollAnswerHeader;
    protected AbstractAssetImageView mQAImage;

    private T mData;
    private boolean mShowNoImagePadding = true;
    private boolean mFullscreen = false;
    // set while one answer is pressed and the touch listeners of the other answers are replaced
    private boolean mTouchOnLock;
    private QACardView mCommunicationCardExpiredCallback;

    public View mQuestionTitleLayout;
    public View mNoImagePadding;
    public ElrenoExoPlayerView mElrenoExoPlayer;
    private LikeViewWithDate mLikeViewWithDate;
    private CardView mMediaCardContainer;

    public BaseQAView(Context context) {
        this(context, null);
    }

    public BaseQAView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseQAView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs from the superclass constructor, so a subclass's own field initializers have
        // not run yet when inflateView() executes.
        inflateView();
        mPollAnswerHeader = findViewById(R.id.pollAnsweredHeader);
        mElrenoExoPlayer = findViewById(R.id.communicationVideo);
        mLikeViewWithDate = findViewById(R.id.likeViewWithDate);
        mMediaCardContainer = findViewById(R.id.mediaCardContainer);

        // addAnswerViews() must run before initialize(), which iterates mAnswerViews.
        addAnswerViews();
        initialize();
    }

    protected boolean hasCommExpired() {
        // A null expiration date never expires. Expiry needs a date strictly before now. Data must
        // already be set.
        return (getData().expirationDate != null && getData().expirationDate.before(new Date()));
    }

    /**
     * Add the AnswerViews to the mAnswerViews list.
     */
    public void addAnswerViews() {
        mAnswerViews = new ArrayList<>();
        // Add AnswerViews with numbered ids until one is missing
        for(int k = 1; true; k++) {
            // The string is an id prefix. The buttons are looked up as prefix + "1", prefix + "2",
            // and so on.
            String pollID = getResources().getString(R.string.poll_button_id);
            int resId = getResources().getIdentifier(pollID + String.valueOf(k), "id", getContext().getPackageName());
            // getIdentifier returns 0 when no such id exists. The scan stops at the first gap, so
            // with ids 1, 2 and 4, only two buttons are collected.
            if(resId == 0)
                break;
            View v = findViewById(resId);
            // An id that is absent from this layout, or that belongs to another view type, also
            // ends the scan.
            if(v != null && v instanceof QuestionAnswerButtonView)
                mAnswerViews.add((QuestionAnswerButtonView) v);
            else
                break;
        }
    }

    /**
     * Initialize the AnswerViews from the Communication's answers
     */
    public void initialize() {
        if(mData != null) {
            // Initialize AnswerViews with Answer objects
            for(int index = 0; index < mAnswerViews.size(); index++) {
                Answer answer = null;
                if(index < mData.answers.size()) {
                    answer = mData.answers.get(index);
                }
                QuestionAnswerButtonView av = mAnswerViews.get(index);

                if(answer == null) {
                    av.setVisibility(GONE);
                } else {
                    av.setVisibility(VISIBLE);
                    // set percentage / how many others
                    updateView(mAnswerViews.indexOf(av), av, answer);
                    // The tag carries this button's answer id.
                    av.setTag(answer.id);
                }
            }
            // mQuestionTitle and mQAImage are not assigned in this class, so a subclass must set
            // them before data arrives.
            mQuestionTitle.setText(mData.title);

            if (getData().imageUrl != null) {
                mQAImage.setVisibility(VISIBLE);
                mQAImage.loadExternalAsset(getData().imageUrl);
                if (mNoImagePadding != null) {
                    mNoImagePadding.setVisibility(View.GONE);
                }
            } else {
                mQAImage.setVisibility(GONE);
                if (mShowNoImagePadding) {
                    if(mNoImagePadding != null)
                        mNoImagePadding.setVisibility(VISIBLE);
                }
            }

            if(TextUtils.isEmpty(mData.videoUrl)) {
                mElrenoExoPlayer.setVisibility(GONE);
            } else {
                mElrenoExoPlayer.setVisibility(VISIBLE);
                mNoImagePadding.setVisibility(GONE);
            }

            mLikeViewWithDate.initialize(mData, mData.relativeStartDateStr);

            // There is no else branch. Switching back from fullscreen does not restore the radius
            // or the margins.
            if(mFullscreen) {
                mMediaCardContainer.setRadius(0);
                if(mMediaCardContainer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mMediaCardContainer.getLayoutParams();
                    layoutParams.topMargin = 0;
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = 0;
                }
            }

            SponsorRibbonView rv = findViewById(R.id.sponsorRibbonView);
            if(rv != null) {
                SponsorDescriptor sponsor = getData().sponsor;
                if(sponsor != null) {
                    // The sponsor descriptor is changed in place so the ribbon knows which card
                    // type hosts it.
                    sponsor.parentViewType = getData().type;
                    rv.setVisibility(VISIBLE);
                    rv.update(sponsor);
                    ViewDescriptorUtils.setupViewForVisibilityListening(rv);
                } else {
                    rv.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Set the percentages on the answer buttons, animated.
     *
     * @param answers the collection of answers
     */
    protected void setPercentages(List<Answer> answers) {
        setPercentages(answers, true);
    }

    /**
     * Set the percentages on the answer buttons.
     * @param answers The list of answers.
     */
    protected void setPercentages(List<Answer> answers, boolean animate) {
        // This loops over the answers, up to the number of buttons. Answers beyond mAnswerViews
        // are skipped.
        for(int i = 0; i < answers.size() && i < mAnswerViews.size(); i++) {
            mAnswerViews.get(i).setCompletedPercentage(answers.get(i).metrics.displayPercentage, animate);
        }
    }

    /**
     * Sets the touch and click listeners on an answer button.
     */
    protected void initializeTouchListeners(final QuestionAnswerButtonView view) {
        //Set unanswered question touch listeners
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) v.performClick();
                // find which sub view is being touched and disable all others
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // While one answer is pressed, the other buttons get a listener that consumes
                    // every event and only clicks on ACTION_UP, so they show no press state of
                    // their own.
                    mTouchOnLock = true;
                    for(QuestionAnswerButtonView listView : mAnswerViews) {
                        // Buttons are told apart by view id, which the numbered ids keep distinct.
                        if(listView.getId() != v.getId()) {
                            listView.setOnTouchListener((v1, e1) -> {
                                if(e1.getAction() == MotionEvent.ACTION_UP) v1.performClick();
                                return true;
                            });
                        }
                    }
                } else if(motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    // only reset all views once
                    if(mTouchOnLock) {
                        // re-enable all sub views
                        for(QuestionAnswerButtonView listView : mAnswerViews) {
                            if(listView.getId() != v.getId()) {
                                // "this" is the listener built for the pressed button. That same
                                // instance is put on every other button.
                                listView.setOnTouchListener(this);
                            }
                        }
                        mTouchOnLock = false;
                    }
                }
                // Returning false lets the view's own touch handling run after this listener.
                return false;
            }
        };

        //Set the listener on the answer view -> for touch and click
        view.setOnTouchListener(onTouchListener);
        // The clicked answer is handled, and every other answer is reset to not selected.
        view.setOnClickListener(v -> {
            for(QuestionAnswerButtonView listView : mAnswerViews) {
                if(listView.getId() == v.getId()) {
                    answerClicked(listView);
                } else {
                    listView.setNotSelected();
                }
            }
        });
    }

    /**
     * Called when an answer button is clicked. Expires the card or marks the data as needing an update.
     *
     * @param view the clicked view
     */
    protected void answerClicked(QuestionAnswerButtonView view) {
        if(hasCommExpired()) {
            if(mCommunicationCardExpiredCallback != null)
                mCommunicationCardExpiredCallback.expireCommunicationCard();
        } else {
            // needsUpdated marks the held data as stale without changing anything else here.
            getData().needsUpdated = true;
        }
    }

    public void setCommunicationCardExpiredCallback(QACardView cb) {
        mCommunicationCardExpiredCallback = cb;
    }

    /**
     * Show the generic error
     */
    protected void showFailError() {
        showFailError(R.string.status_msg_generic_error);
    }

    /**
     * Show an error when the update network request fails
     */
    protected void showUpdateFailedError(Throwable t) {
        if(t instanceof ElrenoError) {
            ElrenoError e = (ElrenoError) t;
            ElrenoLogger.showDebugMessage(getContext(), e);

            // Customize error messaging when we know the error
            if(e.getFan360Error().type == Fan360ErrorType.EXPIRED) {
                showFailError(R.string.error_poll_expired_message);
            } else {
                showFailError();
            }
        } else {
            showFailError();
        }
    }

    /**
     * Replace the data when an update is given.
     */
    protected void updateData(T updateInfo) {
        // A null update keeps the current data. setData(T) also resets fullscreen to false.
        if(updateInfo != null) {
            setData(updateInfo);
        }
    }

    /**
     * Show the error message and put the answers into the failed state.
     */
    protected void showFailError(int errorMsgId) {
        ElrenoLogger.showPrettyError(getContext(), errorMsgId);

        for(QuestionAnswerButtonView view : mAnswerViews) {
            //Display the failed poll UI
            view.setFailed();
            // Listeners are reinstalled so that any buttons swapped during a press accept touches
            // again.
            initializeTouchListeners(view);
        }

    }

    protected abstract void inflateView();

    /**
     * Update an answer view with its answer
     *
     * @param index  The index of the view
     * @param view   The view which is being updated
     * @param answer The answer object associated with this view
     */
    protected void updateView(int index, QuestionAnswerButtonView view, Answer answer) {/*Do nothing on default*/}

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        setData(data, false);
    }

    public void setData(T data, boolean fullscreen) {
        mData = data;
        mFullscreen = fullscreen;
        // Every data change rebinds the whole view.
        initialize();
    }

    public void setShowNoImagePadding(final boolean show) {
        mShowNoImagePadding = show;
        // Turning padding off always hides it. Turning it on shows it only when the current data
        // has no image.
        if(!show && mNoImagePadding != null) {
            mNoImagePadding.setVisibility(View.GONE);
        } else if (getData().imageUrl == null){
            if(mNoImagePadding != null)
                mNoImagePadding.setVisibility(View.VISIBLE);
        }
    }

    protected abstract <T extends BaseQACommRowDescriptor> Callback<T> getErrorCallback();

    @Override
    public void onPause() {
        if(mElrenoExoPlayer != null)
            mElrenoExoPlayer.pause();
    }

    @Override
    public void onResume() {
        if(mElrenoExoPlayer != null)
            mElrenoExoPlayer.resume();
    }

    @Override
    public PlayerView setupPlayer() {
        // Returns null when there is no video URL or no player view.
        if(!TextUtils.isEmpty(getData().videoUrl) && mElrenoExoPlayer != null)
            return mElrenoExoPlayer.setupPlayerView(getData().videoUrl, getData().commId);
        return null;
    }

    @Override
    public void releasePlayer() {
        if(mElrenoExoPlayer != null)
            mElrenoExoPlayer.release();
    }

    @Override
    public void setPlayWhenReady(boolean autoplay) {
        if(mElrenoExoPlayer != null)
            mElrenoExoPlayer.setPlayWhenReady(autoplay);
    }

    @Override
    public boolean isInBounds(Rect scrollBounds) {
        // With no player view, the card is never treated as in bounds.
        if(mElrenoExoPlayer != null)
            return mElrenoExoPlayer.isVideoInBounds(scrollBounds);
        return false;
    }
}
