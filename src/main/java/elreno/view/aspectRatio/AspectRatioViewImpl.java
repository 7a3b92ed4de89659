package elreno.view.aspectRatio;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.melrera.elreno.core.R;

/**
 * Basic class used to control a view's aspect ratio.
 */
public class AspectRatioViewImpl {

    /**
     * Sentinel meaning no ratio is set. While it holds, onMeasure returns both specs unchanged.
     */
    private static final float DUMMY_ASPECT_RATIO = -1;
    /**
     * Relative tolerance of 10%. A target of 1.5 against a measured 1.6 gives an error of about
     * 0.067, so the height is left alone.
     */
    private static final float RELATIVE_ERROR_BOUND = 0.1f;
    private float mAspectRatio = DUMMY_ASPECT_RATIO;

    /**
     * Initialize the aspect ratio from the view's attributes.
     *
     * @param context  The context to use for initialization.
     * @param attrs    The attributes associated with the view.
     * @param defStyle The default styles to apply to views.
     */
    public void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioViewImpl, defStyle, 0);

        String aspectRatioStr = a.getString(R.styleable.AspectRatioViewImpl_arvAspectRatio);

        // The string has already been read out, so recycling here is fine. Nothing after this line
        // touches the array.
        a.recycle();

        if (!TextUtils.isEmpty(aspectRatioStr)) {

            // Accepts either "16:9" or "16/9", trying the colon first. Parts beyond the second are
            // ignored.
            String[] parts = aspectRatioStr.split(":");
            if (parts.length < 2) {
                parts = aspectRatioStr.split("/");
                if (parts.length < 2) {
                    throw new RuntimeException(new IllegalArgumentException("Invalid aspect ratio passed to view " + this));
                }
            }

            try {
                // "16:9" gives about 1.778. A zero denominator yields infinity or NaN, which
                // setAspectRatio ignores, so the previous ratio stays.
                setAspectRatio(Float.valueOf(parts[0]) / Float.valueOf(parts[1]));
            }catch(Exception e) {
                throw new RuntimeException(new IllegalArgumentException("Invalid aspect ratio passed to view " + this));
            }
        }
    }

    /**
     * Callback for the view's onMeasure method to adjust the measurements based
     * on the aspect ratio.
     *
     * @param widthMeasureSpec  The current width measurements.
     * @param heightMeasureSpec The current height measurements.
     * @return The new measurements adjusted for the aspect ratio.
     */
    public Pair<Integer, Integer> onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // Width must be positive. A zero height makes the measured ratio infinite, so the error
        // exceeds the bound and the height is recomputed.
        if (mAspectRatio != DUMMY_ASPECT_RATIO && measuredWidth > 0) {
            Float measuredAspectRatio = Float.valueOf(measuredWidth) / Float.valueOf(measuredHeight);
            float error = Math.abs((measuredAspectRatio - mAspectRatio) / mAspectRatio);
            if (error > RELATIVE_ERROR_BOUND) {
                // Height is width divided by the ratio, so 320 at 1.778 gives 180. The new spec
                // takes its mode from the width spec.
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    (int) (((float) measuredWidth) / mAspectRatio),
                    View.MeasureSpec.getMode(widthMeasureSpec));
            }
        }
        return Pair.create(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAspectRatio(float aspectRatio) {
        // NaN and infinite values are dropped silently, keeping the current ratio.
        if(!Float.isInfinite(aspectRatio) && !Float.isNaN(aspectRatio)) {
            mAspectRatio = aspectRatio;
        }
    }
}
