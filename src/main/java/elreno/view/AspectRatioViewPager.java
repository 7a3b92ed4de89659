/*
 * Lets AspectRatioViewImpl decide the pager's size. The impl reads attributes in the constructor.
 * Each onMeasure passes the incoming specs through it, and ViewPager measures with the returned
 * pair.
 */
package elreno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.viewpager.widget.ViewPager;

import elreno.view.aspectRatio.AspectRatioViewImpl;

public class AspectRatioViewPager extends ViewPager {

    private AspectRatioViewImpl mAspectImpl = new AspectRatioViewImpl();

    public AspectRatioViewPager(Context context) {
        this(context, null);
    }

    public AspectRatioViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAspectImpl.init(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pair holds the width spec first and the height spec second.
        Pair<Integer, Integer> result = mAspectImpl.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(result.first, result.second);
    }

}
