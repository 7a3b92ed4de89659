/*
 * Single answer button for a poll or survey that shows the answer text, a selected marker, an
 * optional progress spinner and a result percentage with a filling overlay. setAnswer first clears
 * any earlier state, then applies the unanswered, chosen or not-chosen look. setAnswered marks the
 * button chosen and removes its listeners. setCompletedPercentage fills the overlay by drawable
 * level and moves a white bar to the fill edge. mResetBackgroundNeeded records that the chosen
 * background was applied, so later resets put back the plain one.
 */
package elreno.view.googleCard;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.Answer;

import elreno.ElrenoConfig;
import elreno.util.ColorUtil;
import elreno.util.LocalizedStringUtil;
import elreno.view.ElrenoProgressBarImpl;

public class QuestionAnswerButtonView extends FrameLayout {
    /**
     * Its drawable level, from 0 to 10000, sets how much of the overlay is filled.
     */
    private final Drawable mOverlayBackground;

    private final View mWhiteBar;
    private final TextView mSelectedView;
    private final TextView mAnswerText;
    private final TextView mAnswerPercent;
    private final View mDisabledBackground;
    /**
     * Set true by setAnswered and never cleared here, so every later resetState reapplies the
     * plain background.
     */
    private boolean mResetBackgroundNeeded;

    /**
     * Null when the layout has no progressIndicator; every use checks for that.
     */
    private ElrenoProgressBarImpl mProgressBar;

    public QuestionAnswerButtonView(final Context context) {
        this(context, null);
    }

    public QuestionAnswerButtonView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionAnswerButtonView(final Context context, final AttributeSet attrs, final int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.question_answer_button, this);

        final View overlay = findViewById(R.id.questionAnswerOverlay);
        mSelectedView = findViewById(R.id.questionAnswerSelected);
        mAnswerText = findViewById(R.id.questionAnswerText);
        mAnswerPercent = findViewById(R.id.questionResultPercent);
        mDisabledBackground = findViewById(R.id.questionAnswerDisabled);
        mWhiteBar = findViewById(R.id.questionAnswerOverlayBar);

        View pbView = findViewById(R.id.progressIndicator);
        if (pbView != null) {
            mProgressBar = new ElrenoProgressBarImpl(pbView);
        }

        // mutate gives this button its own drawable state, so level changes do not reach other
        // views sharing the same drawable.
        mOverlayBackground = overlay.getBackground().mutate();
        mOverlayBackground.setLevel(0);
        overlay.setVisibility(View.VISIBLE);
    }

    /*
    * Sets the answer text and color in the unanswered state.
    */
    public void setAnswer(final Answer answer) {
        // A null selection selects the unanswered look in the three-way overload.
        setAnswer(answer, null, false);
    }

    @SuppressWarnings("checkstyle:FinalParameters")
    public void setAnswer(final Answer answer, Boolean answerSelected, final boolean correctingIncorrect) {
        mAnswerText.setText(LocalizedStringUtil.getString(getContext(), answer.description));
        final int callToActionColor;
        // A null or empty answerColor falls back to the configured call-to-action color.
        if (TextUtils.isEmpty(answer.answerColor)) {
            callToActionColor = ElrenoConfig.callToActionColor(getContext());
        } else {
            callToActionColor = ColorUtil.getColorFromHexString(answer.answerColor);
        }
        // The reset comes first so text, fill, marker and tint from an earlier answer do not carry
        // over.
        resetState();
        if (answerSelected != null) {
            if (answerSelected) {
                // Passing false skips the spinner, because the result is already known.
                setAnswered(false, getSelectedText(correctingIncorrect, answer.correct));
                mDisabledBackground.setBackgroundTintList(ColorStateList.valueOf(callToActionColor));
            } else {
                setNotSelected();
                // Answers that were not chosen get a tint only when the poll marks correctness;
                // otherwise the tint stays null from resetState.
                if (correctingIncorrect) {
                    mDisabledBackground.setBackgroundTintList(ColorStateList.valueOf(callToActionColor));
                }
            }
        } else {
            // The unanswered look uses the configured call-to-action color.
            mDisabledBackground.setBackgroundTintList(ColorStateList.valueOf(ElrenoConfig.callToActionColor(getContext())));
        }
    }

    private String getSelectedText(final boolean correctingIncorrect, final boolean answerCorrect) {
        final int stringResId;
        // With correctingIncorrect the marker shows right or wrong; without it, the chosen answer
        // always shows the check mark.
        if (correctingIncorrect) {
            stringResId = answerCorrect ? R.string.answer_correct_indicator : R.string.answer_incorrect_indicator;
        } else {
            stringResId = R.string.correct_check_emoji; // Use check mark
        }
        return getContext().getString(stringResId);
    }

    private void resetState() {
        if (mProgressBar != null) {
            mProgressBar.hide();
        }
        mDisabledBackground.setBackgroundTintList(null);
        mAnswerPercent.setText("");
        mOverlayBackground.setLevel(0);
        mSelectedView.setVisibility(View.INVISIBLE);
        mWhiteBar.setVisibility(View.GONE);
        setEnabled(true);
        if (mResetBackgroundNeeded) {
            setBackgroundResource(R.drawable.solid_rounded_button);
        }
    }

    public void setNotSelected() {
        setEnabled(false);
    }

    public void setAnswered(final boolean correctingIncorrect, final boolean answerCorrect) {
        setAnswered(true, getSelectedText(correctingIncorrect, answerCorrect));
    }

    /**
     * The spinner shows while an answer is being sent; removing both listeners stops the button
     * from being pressed again.
     */
    public void setAnswered(final boolean showProgress, final String selectedTex) {
        mSelectedView.setVisibility(View.VISIBLE);
        mSelectedView.setText(selectedTex);
        if (showProgress && mProgressBar != null) {
            mProgressBar.show();
        }
        setOnClickListener(null);
        setOnTouchListener(null);
        mResetBackgroundNeeded = true;
        setBackgroundResource(R.drawable.solid_rounded_button_enabled);
    }

    public void setFailed() {
        setEnabled(true);
        // Any running animation on the disabled background is stopped before the reset.
        mDisabledBackground.animate().cancel();
        resetState();
    }

    /*
    * Set the percentage so the user can see the results.
    */
    public void setCompletedPercentage(final int percent) {
        setCompletedPercentage(percent, true);
    }

    /*
     * Sets the percent complete for a given question answer, animates up
     */
    @SuppressWarnings("checkstyle:magicnumber")
    public void setCompletedPercentage(int percent, final boolean animate) {
        // Values above 100 are capped, so the text and fill never pass full.
        if (percent > 100) {
            percent = 100;
        }
        mAnswerPercent.setText(percent + "%");
        if (mProgressBar != null) {
            mProgressBar.hide();
        }
        // At 0% only the text is set; the bar stays hidden from resetState.
        if (percent == 0) {
            return;
        }
        mWhiteBar.setVisibility(View.VISIBLE);
        // The width is read once; if the view has not been laid out yet it is 0 and the bar stays
        // at x 0.
        final int width = getWidth();
        // Example: 45% gives level 4500 out of 10000.
        final int levelCount = percent * 100; // drawable levels range from 0 to 10000
        if (animate) {
            // The level runs from 0 to the target over 1000 ms with ease-in and ease-out.
            final ObjectAnimator anim = ObjectAnimator.ofInt(mOverlayBackground, "level", 0, levelCount).setDuration(1000);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addUpdateListener(animation -> {
                final int animatedValue = ((Integer) animation.getAnimatedValue()).intValue();
                // Example: level 4500 on a 600 px wide button gives 0.45, so the bar moves to x
                // 270.
                final float position = animatedValue * 1.0f / 10000;
                final int destinationX = (int) (width * position);
                mWhiteBar.setX(destinationX);
            });
            anim.start();
        } else {
            mOverlayBackground.setLevel(levelCount);
            // Without animation, the fill and bar go straight to their final positions.
            mWhiteBar.setX(width * (levelCount * 1.0f / 10000));
        }
    }
}
