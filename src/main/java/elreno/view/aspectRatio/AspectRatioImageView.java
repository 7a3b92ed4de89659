package elreno.view.aspectRatio;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import elreno.view.SimpleAssetImageView;

/**
 * Asset image view whose height follows its width through the aspect ratio given in XML
 * (arvAspectRatio, e.g. "16:9") or set in code.
 */
public class AspectRatioImageView extends SimpleAssetImageView {

    private final AspectRatioViewImpl mAspectImpl = new AspectRatioViewImpl();

    public AspectRatioImageView(Context context) {
        this(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAspectImpl.init(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Pair<Integer, Integer> result = mAspectImpl.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(result.first, result.second);
    }

    /**
     * Width over height, e.g. 1.5 for a 1200x800 image. NaN and infinite values are ignored.
     */
    public void setAspectRatio(float aspectRatio) {
        mAspectImpl.setAspectRatio(aspectRatio);
        requestLayout();
    }
}
