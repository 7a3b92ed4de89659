/*
 * Shows a swipeable pager of images from an ImageListDescriptor, with page dots and an automatic
 * advance to the next image every few seconds whenever more than one image is present. init builds
 * the adapter and registers this view as the pager's page listener. Auto-scroll is a
 * self-reposting runnable on the view's message queue, and mIsAutoScrollActive keeps only one such
 * chain posted at a time. Touches seen in onInterceptTouchEvent pause or postpone the cycle, while
 * attach and detach resume and stop it. The page callbacks send at most two analytics events per
 * view instance: the first user drag, and the first drag that reaches the last page.
 */
package elreno.view.described;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.ImageListDescriptor;

import elreno.domain.ElrenoGACategory;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.view.AspectRatioViewPager;
import elreno.view.ViewPagerDots;
import elreno.view.described.adapters.BannerCardImagesAdapter;

public class AdvertisementView extends DescribedView<ImageListDescriptor> implements ViewPager.OnPageChangeListener {

    /**
     * Both delays are in milliseconds; the longer one is used after a move gesture, so the pager
     * waits longer before advancing once the user has touched it.
     */
    private static final int AUTO_SCROLL_DELAY = 5000;
    private static final int AUTO_SCROLL_TOUCH_WAIT_DELAY = 7000;

    private AspectRatioViewPager mImagePager;
    private BannerCardImagesAdapter mAdapter;
    private ViewPagerDots mDots;
    private ImageListDescriptor mDescriptor;
    /**
     * True for 250 ms after each automatic page change; during that window onInterceptTouchEvent
     * ignores touch events entirely.
     */
    private boolean mIsAnimating = false;
    private boolean mIsAutoScrollActive = false;
    private boolean mHasScrolled;
    private boolean mHasScrolledToEnd;
    private boolean mIsUserSwiping;

    /**
     * Advances one page and wraps to the first after the last: with 3 images, item 2 goes to (2 +
     * 1) % 3 = 0. It reposts itself, so the chain keeps running until stopAutoScroll removes it.
     */
    private Runnable autoScrollRunnable = new Runnable() {

        @Override
        public void run() {
            mImagePager.setCurrentItem((mImagePager.getCurrentItem() + 1) % mAdapter.getCount());
            postDelayed(this, AUTO_SCROLL_DELAY);
            mIsAnimating = true;
            postDelayed(animatingRunnable, 250);
        }
    };

    private Runnable animatingRunnable = () -> {
        mIsAnimating = false;
    };

    public AdvertisementView(Context context) {
        this(context, null);
    }

    public AdvertisementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvertisementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.advertisement_view, this);
        mImagePager = findViewById(R.id.imageViewPager);

        mDots = findViewById(R.id.imageViewPagerDots);
    }

    @Override
    public void init(ImageListDescriptor descriptor) {

        // An equal descriptor returns early, so rebinding the same data does not reset the pager
        // position or restart the timers.
        if (mDescriptor != null && mDescriptor.equals(descriptor)) {
            return; // no need to update
        }

        mDescriptor = descriptor;
        if (mDescriptor.hasValidData()) {
            showDescribedView();
            mAdapter = new BannerCardImagesAdapter(getContext(), mDescriptor.images);
            mImagePager.setAdapter(mAdapter);

            mDots.init(mAdapter.getCount());
            // Clearing listeners first keeps this view from being registered twice when init runs
            // again with a new descriptor.
            mImagePager.clearOnPageChangeListeners();
            mImagePager.addOnPageChangeListener(this);

            // With one image the dots are hidden (INVISIBLE still keeps their space) and any
            // pending advance is cancelled.
            if (mDescriptor.images.size() > 1) {
                mDots.setVisibility(View.VISIBLE);
                startAutoScroll();
            } else {
                mDots.setVisibility(View.INVISIBLE);
                stopAutoScroll();
            }
        } else {
            hideDescribedView();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every path returns false, so the pager itself still receives all touches; this method
        // only watches the gesture to steer auto-scroll.
        if (mIsAnimating) {
            return false;
        }
        int action = event.getAction();
        switch (action) {
            // A down cancels the pending advance, and each move reposts it with the 7-second
            // delay. Up or cancel starts it at 5 seconds only when none is pending, so after a
            // move the 7-second wait stays in place.
            case MotionEvent.ACTION_MOVE:
                resetAutoScroll(AUTO_SCROLL_TOUCH_WAIT_DELAY);
                break;
            case MotionEvent.ACTION_DOWN:
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                startAutoScroll();
                break;
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // if we're on the last page, and it hasn't been logged yet.
        if (mIsUserSwiping && position == mAdapter.getCount() - 1 && !mHasScrolledToEnd) {
            mHasScrolledToEnd = true;
            FirebaseAnalyticsManager.getInstance(getContext()).sendGAEvent(getContext(), R.string.ga_image_widget_swipe_end, ElrenoGACategory.EVENT, null);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mDots.onPageSelected(position);
        mAdapter.setVisiblePage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The settling state leaves the flag unchanged, so a fling still counts as user-driven
        // until the pager goes idle.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mIsUserSwiping = true;
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            mIsUserSwiping = false;
        }
        // Logged once per view instance, on the first user drag.
        if (mIsUserSwiping && !mHasScrolled) {
            mHasScrolled = true;
            FirebaseAnalyticsManager.getInstance(getContext()).sendGAEvent(getContext(), R.string.ga_image_widget_swipe, ElrenoGACategory.EVENT, null);
        }
    }

    private void resetAutoScroll(int delay) {
        // Stopping first clears the active flag; without that, startAutoScroll(delay) would be
        // skipped while a callback is pending.
        stopAutoScroll();
        startAutoScroll(delay);
    }

    private void stopAutoScroll() {
        mIsAutoScrollActive = false;
        removeCallbacks(autoScrollRunnable);
    }

    private void startAutoScroll() {
        if (canScroll()) {
            startAutoScroll(AUTO_SCROLL_DELAY);
        }
    }

    private void startAutoScroll(int delay) {
        // The flag prevents a second chain, for example from an attach after init, which would
        // make pages advance twice as often.
        if (!mIsAutoScrollActive) {
            postDelayed(autoScrollRunnable, delay);
            mIsAutoScrollActive = true;
        }
    }

    private boolean canScroll() {
        // mDescriptor stays null until the first init, so auto-scroll cannot start before data is
        // bound.
        return mDescriptor != null && mDescriptor.images.size() > 1;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the callback keeps the runnable from changing pages on a view that is no longer
        // on screen.
        stopAutoScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

}
