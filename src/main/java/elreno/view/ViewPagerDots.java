/*
 * A row of circular page-indicator dots whose size, margin, elevation and selected colour come
 * from BannerCardView attributes, falling back to dimension resources and the theme text colour.
 * init builds one ImageView per page, and onPageSelected gives the chosen index a tinted selected
 * circle and every other dot a grey circle, so init must run before dots can be selected.
 */
package elreno.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrera.elreno.core.R;

public class ViewPagerDots extends LinearLayout  {
    private final int mDotColor;
    private int mMargin;
    private int mSize;
    private int mElevation;

    public ViewPagerDots(Context context) {
        this(context, null);
    }

    public ViewPagerDots(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerDots(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The ElrenoGlobalSettings text colour, or 0 when it is absent, serves only as the
        // fallback for dotColor.
        TypedArray themeTextColor = context.obtainStyledAttributes(attrs, R.styleable.ElrenoGlobalSettings, defStyle, 0);
        int clientThemeTextColor = themeTextColor.getColor(R.styleable.ElrenoGlobalSettings_clientThemeTextColor, 0);
        themeTextColor.recycle();

        TypedArray dotArray = context.obtainStyledAttributes(attrs, R.styleable.BannerCardView, defStyle, 0);
        mSize = dotArray.getDimensionPixelSize(R.styleable.BannerCardView_dotSize,
                getResources().getDimensionPixelSize(R.dimen.fancam_dot_size));
        mMargin = dotArray.getDimensionPixelOffset(R.styleable.BannerCardView_dotMargin,
                getResources().getDimensionPixelOffset(R.dimen.fancam_dot_margin));
        // Defaults to 0, which skips the vertical margins, padding and elevation in init.
        mElevation = dotArray.getDimensionPixelSize(R.styleable.BannerCardView_dotElevation, 0);
        mDotColor = dotArray.getColor(R.styleable.BannerCardView_dotColor, clientThemeTextColor);
        dotArray.recycle();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void init(int numPages) {
        // Existing dots are removed, so calling init again rebuilds the row for the new page
        // count.
        removeAllViews();
        for (int i = 0; i < numPages; i++) {
            ImageView imageView = new ImageView(getContext());

            LayoutParams layoutParams = new LayoutParams(mSize, mSize);
            layoutParams.leftMargin = mMargin;
            layoutParams.rightMargin = mMargin;

            // Elevated dots also get top and bottom margins and padding on every side.
            if (mElevation > 0) {
                layoutParams.topMargin = mMargin;
                layoutParams.bottomMargin = mMargin;
                int px = getResources().getDimensionPixelSize(R.dimen.normal_view_margin);
                imageView.setPadding(px, px, px, px);
                imageView.setElevation(mElevation);
            }

            addView(imageView, layoutParams);
            // Runs on every pass, so once the loop finishes dot 0 is the selected one.
            onPageSelected(0);
        }
    }

    public void onPageSelected(int currentPage) {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView imageView = (ImageView) getChildAt(i);

            // An index outside 0 to childCount-1 leaves every dot grey.
            if (i == currentPage) {
                imageView.setBackgroundResource(R.drawable.selected_circle);
                imageView.getBackground().setColorFilter(mDotColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                imageView.setBackgroundResource(R.drawable.grey_circle);
            }
        }
    }
}
