/*
 * Builds one TextView per page title of a ViewPager's adapter inside a horizontal LinearLayout
 * held by this scroll view, and paints an indicator line under the current title. setViewPager
 * stores the pager, registers a page change listener and calls notifyDataSetChanged, which
 * rebuilds the titles. After that the listener keeps mCurrentPosition and mCurrentPositionOffset
 * up to date, scrolls the row and invalidates it, so that onDraw places the line. Title i stands
 * for page i throughout, both in the click handlers and in the position lookups.
 */
package elreno.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melrera.elreno.core.R;

import elreno.ElrenoConfig;

/**
 * A scrollable row of tab titles for a ViewPager, one per page title of its adapter, with an
 * indicator line under the current page that follows the swipe. Tapping a title opens its page.
 * Call notifyDataSetChanged after the adapter's pages change.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The alpha of every title except the selected one; 0.7 dims them against the selected title
     * at 1.
     */
    private static final float UNSELECTED_TAB_ALPHA = 0.7f;

    /**
     * This is the scroll view's only child; its child at index i is the title of page i.
     */
    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIndicatorHeight;
    private final int mTabPadding;
    /**
     * This field is not final because setShouldExpand can change it after the titles are built.
     */
    private boolean mShouldExpand;

    private ViewPager mPager;
    /**
     * The page at the pager's left edge and the swipe fraction (0 to 1) towards the next page;
     * onPageScrolled writes them and onDraw reads them.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fill viewport stretches the container to the strip's width, so weighted titles have
        // width to share when they do not fill the row themselves.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // The indicator is drawn in onDraw.
        setWillNotDraw(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Style attributes override the defaults: the indicator colour falls back to the
        // call-to-action colour from ElrenoConfig, the height and padding to dimension resources,
        // and expansion to true.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip, defStyleAttr, 0);
        mIndicatorPaint.setColor(a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, ElrenoConfig.callToActionColor(context)));
        mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight,
                getResources().getDimensionPixelSize(R.dimen.tab_strip_indicator_height));
        mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight,
                getResources().getDimensionPixelSize(R.dimen.tab_strip_tab_padding));
        mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, true);
        a.recycle();
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // getChildAt returns null for an index with no title, so events for such pages are
                // ignored.
                if (position >= mTabsContainer.getChildCount()) {
                    return;
                }
                mCurrentPosition = position;
                mCurrentPositionOffset = positionOffset;
                // The scroll follows the swipe in proportion: at an offset of 0.5 on a title 200
                // pixels wide, the target moves 100 pixels past that title.
                scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once the pager settles, the current title is centred with no swipe offset left
                // over.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scrollToChild(mPager.getCurrentItem(), 0);
                }
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the titles from the pager's adapter. Does nothing before setViewPager.
     */
    public void notifyDataSetChanged() {
        if (mPager == null) {
            return;
        }
        // Titles are rebuilt from scratch, so each click handler captures an index that matches
        // the adapter's current pages.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        // A pager without an adapter gives an empty strip, and onDraw then draws nothing.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, adapter.getPageTitle(i));
        }

        // The offset is reset so the line sits under the current title instead of partway to the
        // next one.
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentPositionOffset = 0f;
        updateSelection(mCurrentPosition);
        // The new titles have no position before the next layout pass.
        post(() -> scrollToChild(mPager.getCurrentItem(), 0));
    }

    /**
     * true shares the width equally between the titles; false gives each title its own width and
     * lets the row scroll.
     */
    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        // Existing titles get new layout params, so the change applies without rebuilding the
        // titles.
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setLayoutParams(generateTabLayoutParams());
        }
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setTextAppearance(android.R.style.TextAppearance_Material_Widget_TabWidget);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        tab.setFocusable(true);
        // Each title captures its own index, and a tap moves the pager to that page.
        tab.setOnClickListener(v -> mPager.setCurrentItem(position));
        mTabsContainer.addView(tab, position, generateTabLayoutParams());
    }

    private LinearLayout.LayoutParams generateTabLayoutParams() {
        // Expanding titles get width 0 and weight 1, so they split the width evenly: three titles
        // in a 900-pixel row get 300 each.
        return mShouldExpand
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void updateSelection(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View tab = mTabsContainer.getChildAt(i);
            // The selected state lets selector-based text colours react, and alpha dims the other
            // titles.
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : UNSELECTED_TAB_ALPHA);
        }
    }

    /**
     * Scrolls so that the given title, moved on by offset pixels, sits in the middle of the strip.
     */
    private void scrollToChild(int position, int offset) {
        if (position >= mTabsContainer.getChildCount()) {
            return;
        }
        View tab = mTabsContainer.getChildAt(position);
        // For example, with a title whose left is 400 and width is 200 in a strip 600 wide,
        // scrollX = 400 - (600 - 200) / 2 = 200, which centres the title. HorizontalScrollView
        // clamps values outside its range.
        scrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        // Nothing is drawn before any titles exist, or when the stored position is past the last
        // title after a rebuild.
        if (count == 0 || mCurrentPosition >= count) {
            return;
        }

        // While swiping, the line slides between the current title and the next one.
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // The last title has no next title, so the line stays under it.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < count - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            // This interpolates linearly: at an offset of 0.25, with current left 0 and next left
            // 200, the left edge is at 50.
            left = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * left;
            right = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * right;
        }

        int height = getHeight();
        // The line is mIndicatorHeight tall and runs along the strip's bottom edge.
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }
}
