/*
 * Wraps an EditText with a small error label beneath it, both built in code inside this
 * RelativeLayout. The inner EditText is created from this view's own attribute set, and the
 * layout's paddingLeft and drawablePadding also position the label and its icon. setError fades
 * the label in with one shared alpha animator, or fades it out by reversing the animator and
 * hiding the label when the reverse ends. The other public methods forward to the inner EditText.
 */
package elreno.module.auth.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import java.util.Random;

import elreno.OS;
import elreno.util.LocalizedStringUtil;

public class EditTextWithError extends RelativeLayout {
   private EditText mEditText;
   private TextView mError;
   private ObjectAnimator mAnimator;
   private Random mRandom = new Random();

   public EditTextWithError(Context context) {
      super(context);
      init(null);
   }

   public EditTextWithError(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(attrs);
   }

   public EditTextWithError(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(attrs);
   }

   @SuppressLint("NewApi")
   void init(AttributeSet set) {
      // Passing the same AttributeSet means attributes declared on this view in XML also configure
      // the inner text field.
      mEditText = new EditText(getContext(), set);
      // The label's layout rules refer to the field by id; View.generateViewId is only available
      // from API 17, so older devices fall back to a random int.
      if(OS.hasJellyBeanMR1Level17()) {
         mEditText.setId(View.generateViewId());
      } else {
         mEditText.setId(mRandom.nextInt());
      }

      // Values come back in this array's order, so index 0 is paddingLeft and index 1 is
      // drawablePadding; the array is recycled at the end of init.
      int[] attrs = new int[] { android.R.attr.paddingLeft, android.R.attr.drawablePadding };
      TypedArray a = getContext().obtainStyledAttributes(set, attrs);

      mError = new TextView(getContext(), null);
      mError.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sign_in_error, 0, 0, 0);
      mError.setCompoundDrawablePadding(a.getDimensionPixelOffset(1, 0));
      mError.setGravity(Gravity.LEFT);
      mError.setTextColor(getResources().getColor(R.color.sign_in_error_text));
      mError.setTextSize(10f);
      mError.setVisibility(View.INVISIBLE);
      LayoutParams errorLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      errorLayout.addRule(RelativeLayout.BELOW, mEditText.getId());
      errorLayout.addRule(RelativeLayout.ALIGN_LEFT, mEditText.getId());
      // Indents the label by the view's paddingLeft, which defaults to 0 when the attribute is
      // absent.
      errorLayout.leftMargin = a.getDimensionPixelOffset(0, 0);

      LayoutParams txtLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      addView(mError, errorLayout);
      // Children added later draw on top, so the text field is drawn above the label.
      addView(mEditText, txtLayout);
      // Runs alpha from 0 to 1: start() fades the label in and reverse() fades it out.
      mAnimator = ObjectAnimator.ofFloat(mError, "alpha", 0f, 1f);
      a.recycle();
   }

   public void setImageDrawable(Drawable drawable) {
      mEditText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
   }

   public void setImageResource(int res) {
      mEditText.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
   }

   public void setError(String error) {
      // A fade-in starts whenever the label is not yet visible, even when the error is empty.
      if (mError.getVisibility() != View.VISIBLE) {
         mAnimator.start();
      }
      if (!TextUtils.isEmpty(error)) {
         // When a fade-out is running with its hide listener attached, the listener is removed and
         // the animation reversed, so a new error cancels the pending hide and fades back in.
         if (mAnimator.getListeners() != null && mAnimator.isRunning()) {
            mAnimator.removeAllListeners();
            mAnimator.reverse();
         }
         mError.setText(LocalizedStringUtil.toUpperCase(error));
         mError.setVisibility(View.VISIBLE);
      } else if (mError.getVisibility() == View.VISIBLE) {
         mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
               mError.setVisibility(View.INVISIBLE);
               mAnimator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
         });
         mAnimator.reverse();
      }
   }

   public void hideError() {
      setError(null);
   }

   public void setFilters(InputFilter[] filters) {
      mEditText.setFilters(filters);
   }

   public String getText() { return mEditText.getText().toString(); }

   public void addTextChangedListener(TextWatcher watcher) { mEditText.addTextChangedListener(watcher); }

   @Override
   public void setOnFocusChangeListener(View.OnFocusChangeListener l) { mEditText.setOnFocusChangeListener(l); }

   public EditText getView() {
      return mEditText;
   }

   @Override
   public void setNextFocusDownId(int id) {
      mEditText.setNextFocusDownId(id);
   }

   public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
      mEditText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
   }
}
