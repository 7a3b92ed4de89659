package elreno.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * <p>A SlidingListView is a way to allow the user to move a list over other content in response to dragging
 * on a controlling handle.  A header view acts as the controlling handle, and the inner list holds
 * the content.
 * </p>
 */
public class SlidingListView extends LinearLayout {

    /**
     * Listener invoked when drawer is opened
     */
    public interface OnSlidingListViewOpenListener {
        /**
         * Invoked when the drawer becomes fully open.
         */
        void onSlidingListViewOpened();
    }

    /**
     * Listener invoked when drawer is closed
     */
    public interface OnSlidingListViewCloseListener {
        /**
         * Invoked when the drawer becomes fully closed.
         */
        void onSlidingListViewClosed();
    }

    /**
     * Listener invoked when drawer's scroll state changes.
     */
    public interface OnSlidingListViewScrollListener {
        /**
         * Invoked when the user starts dragging/flinging the drawer's handle.
         */
        void onSlidingListViewScrollStarted();

        /**
         * Invoked when the user stops dragging/flinging the drawer's handle.
         */
        void onSlidingListViewScrollEnded();
    }

    private static final int MSG_ANIMATE = 1000;
    /**
     * Integer division: 1000 / 60 = 16 ms per frame.
     */
    private static final int ANIMATION_FRAME_DURATION = 1000 / 60;

    /**
     * Both values lie far outside any translation range and are clamped by moveListByAnimation, so
     * they mean "all the way open" and "all the way closed".
     */
    private static final int EXPANDED_FULL_OPEN = -10001;
    private static final float COLLAPSED_SEMI_CLOSED = 10003;

    private static final int VELOCITY_UNITS = 1000;
    private static final int MAX_ANIMATION_TIME = 300;

    private static final float MAXIMUM_MAJOR_VELOCITY = 150.0f;
    private static final float MAXIMUM_TAP_VELOCITY = 100.0f;
    private static final float MAXIMUM_ACCELERATION = 200.0f;
    private static final int TAP_THRESHOLD = 6;
    private static final int MIN_TRANSLATE_Y = 0;
    private static final int TOP_OFFSET = -48;

    private View mHeaderView;
    private OverScrollListView mContent;

    private OnSlidingListViewOpenListener mOnDrawerOpenListener;
    private OnSlidingListViewCloseListener mOnDrawerCloseListener;
    private OnSlidingListViewScrollListener mOnDrawerScrollListener;

    private Float mPreviousEventY;
    private MotionEvent mLastEvent;
    private VelocityTracker mVelocityTracker;

    private boolean mTracking = false;
    private boolean mAnimating = false;
    private boolean mExpanded = false;

    private boolean mShouldChange = false; // For touch events & animations

    private int mTapThreshold = 0; // Converted from TAP_THRESHOLD for diff screens
    private int mMaximumTapVelocity = 0; // Convert from MAXIMUM_TAP_VELOCITY
    private int mMaximumMajorVelocity = 0;// Convert from MAXIMUM_MAJOR_VELOCITY
    private int mMaximumAcceleration = 0;// Convert from MAXIMUM_ACCELERATION
    private int mVelocityUnits = 0;// Convert from VELOCITY_UNITS

    private int mHandleHeight = 0; // Height of the header view
    private int mAnimatedAcceleration = 0;
    private int mTouchDelta = 0;
    private float mAnimationPosition = 0;
    private float mAnimatedVelocity = 0;

    /**
     * moveListByAnimation divides by this value, so it must be positive before any open or close
     * animation runs.
     */
    private float mMaxTranslateY = 0;

    private long mAnimationLastTime = 0;
    private long mCurrentAnimationTime = 0;

    private SlidingHandler mHandler = new SlidingHandler(this);

    public SlidingListView(final Context context) {
        this(context, null);
    }

    public SlidingListView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        float density = getResources().getDisplayMetrics().density;

        // Converts to pixels with rounding. At density 2.0 the values are: tap threshold 12, tap
        // velocity 200, major velocity 300, acceleration 400, velocity units 2000.
        mTapThreshold = (int) (TAP_THRESHOLD * density + 0.5f); // +0.5f for int rounding
        mMaximumTapVelocity = (int) (MAXIMUM_TAP_VELOCITY * density + 0.5f);
        mMaximumMajorVelocity = (int) (MAXIMUM_MAJOR_VELOCITY * density + 0.5f);
        mMaximumAcceleration = (int) (MAXIMUM_ACCELERATION * density + 0.5f);
        mVelocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);

        setOrientation(LinearLayout.VERTICAL);

        mContent = new OverScrollListView(context, attrs, defStyle);
        addView(mContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getHeader() {
        return mHeaderView;
    }

    public void addHeaderView(View header) {
        if (mHeaderView != null) {
            throw new IllegalArgumentException("SlidingListView can only have one header.");
        }

        mHeaderView = header;

        // getHeight() is 0 before layout, so the layout params height is used. That is a pixel
        // size only when set explicitly; MATCH_PARENT and WRAP_CONTENT are negative constants. The
        // header needs layout params here.
        mHandleHeight = mHeaderView.getHeight() == 0 ? mHeaderView.getLayoutParams().height : mHeaderView.getHeight();

        // Index 0 places the header above the list in this vertical layout.
        addView(mHeaderView, 0);
    }

    public void setMaxTranslateY(float maxTranslateY) {
        mMaxTranslateY = maxTranslateY;

        // Starts the view at the closed position.
        setTranslationY(mMaxTranslateY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A disabled view swallows every event, so children receive nothing.
        if (!isEnabled()) {
            return true;
        }

        // Feeds the tracker from every event while a drag is tracked, since it is non-null only
        // between prepareTracking (or startTouch) and stopTracking.
        if (null != mVelocityTracker) {
            mVelocityTracker.addMovement(event);
        }
        if (mExpanded || mAnimating || mTracking) {
            return super.dispatchTouchEvent(event);
        } else {
            // Requires addHeaderView to have run before the first touch.
            Rect frame = new Rect();

            mHeaderView.getHitRect(frame);

            int touchX = (int) event.getX();
            int touchY = (int) event.getY();

            float deltaY = 0;

            // mPreviousEventY is set only on ACTION_DOWN in onInterceptTouchEvent, so deltaY is
            // the distance from the gesture's start. While it is null, deltaY stays 0.
            if (null != mPreviousEventY) {
                deltaY = Math.abs(event.getY() - mPreviousEventY);
            }

            // Precedence groups this as (move-type event with deltaY >= 20) || touch inside the
            // header. The 20 is in raw pixels, unlike the density-scaled thresholds.
            if (event.getAction() != MotionEvent.ACTION_DOWN
                    && event.getAction() != MotionEvent.ACTION_UP
                    && !(deltaY < 20) || frame.contains(touchX, touchY)) {

                // Drawer gets it
                onInterceptTouchEvent(event);
                // Consumed without super dispatch, so the list never sees this event.
                return true;
            } else {
                // Probably a scroll
                return super.dispatchTouchEvent(event); // scroll listview
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Detect interception of non-header touches and retain the touch event
        // for later use
        mLastEvent = event;
        // Also called directly from dispatchTouchEvent, where the return value is ignored.
        int action = event.getAction();

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        Rect frame = new Rect();
        mHeaderView.getHitRect(frame);

        if (!mExpanded && !mAnimating && !mTracking) {
            float deltaY = 0;

            if (null != mPreviousEventY) {
                deltaY = Math.abs(event.getY() - mPreviousEventY);
            }

            if (action == MotionEvent.ACTION_DOWN) {
                mPreviousEventY = event.getY();
            }

            // Small movements outside the header belong to the list
            if ((event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_UP
                    || deltaY < 20) && !frame.contains(touchX, touchY)) {
                // pass unintended delta on to listview
                return super.onInterceptTouchEvent(event);
            }

            if (frame.contains(touchX, touchY)) {
                if (!mTracking && action == MotionEvent.ACTION_MOVE) {
                    return super.onInterceptTouchEvent(event);
                }
            }
        }

        if (mExpanded) {
            // Non-header touches aren't intended for us
            if (!mTracking) {
                if (frame.contains(touchX, touchY)) {
                    // Intended for us
                } else {
                    return super.onInterceptTouchEvent(event);
                }
            }
        }

        // Precedence groups this as (!tracking && !expanded) || (tracking && expanded) || (down
        // inside the header). Tracking then starts from the header's current top.
        if (!mTracking && !mExpanded || mTracking && mExpanded || frame.contains(touchX, touchY) && action == MotionEvent.ACTION_DOWN) {
            mLastEvent = null;

            mHeaderView.setPressed(true);

            if (null != mOnDrawerScrollListener) {
                mOnDrawerScrollListener.onSlidingListViewScrollStarted();
            }

            int top = mHeaderView.getTop();

            mTouchDelta = touchY - top;

            prepareTracking(top);
        }

        // Any touch not handed back above is intercepted.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keep moving with finger until lifted
        // When lifted, let fly all the way to the other end

        if (mTracking) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    moveList(event.getY() - mTouchDelta);
                }
                break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Relies on prepareTracking or startTouch having obtained the tracker when
                    // mTracking was set.
                    VelocityTracker vt = mVelocityTracker;
                    // The velocity comes out in pixels per mVelocityUnits milliseconds.
                    vt.computeCurrentVelocity(mVelocityUnits);

                    int translateY = (int) getTranslationY();

                    float velocity = vt.getYVelocity();

                    if (Math.abs(velocity) < mMaximumTapVelocity) {
                        // getBottom() - getTop() equals getHeight(), so the closed-side limit
                        // reduces to mMaxTranslateY - mHandleHeight - mTapThreshold. For example,
                        // 800 - 96 - 12 = 692.
                        if (!mExpanded && translateY > getBottom() - getTop() - mHandleHeight - (getHeight() - mMaxTranslateY) - mTapThreshold || mExpanded && translateY < mTapThreshold) {
                            // Determine how you will animate completion -- automatically up or down
                            if (mExpanded) {
                                animateClose(translateY);
                            } else {
                                animateOpen(translateY);
                            }
                        } else {
                            // With always false, performFling picks the direction from velocity
                            // and position.
                            performFling(translateY, velocity, false);// Let it finish on its own
                        }
                    } else {
                        performFling(translateY, velocity, false); // It was fast at some point
                    }

                }
                break;
            }
        }

        return mTracking || mAnimating || super.onTouchEvent(event);
    }

    /**
     * dY is relative to the current translation, not absolute. The result is clamped to
     * [MIN_TRANSLATE_Y, mMaxTranslateY], where 0 is fully open and mMaxTranslateY is closed.
     */
    private void moveList(float dY) {
        float position = getTranslationY() + dY;
        if (position < MIN_TRANSLATE_Y) {
            setTranslationY(MIN_TRANSLATE_Y);
        } else if (position > mMaxTranslateY) {
            setTranslationY(mMaxTranslateY);
        } else {
            setTranslationY(position);
        }
    }

    private void moveListByAnimation(float dY) {
        float startY = getTranslationY();
        float translateY = startY + dY;

        if (translateY < MIN_TRANSLATE_Y) {
            translateY = MIN_TRANSLATE_Y;
        } else if (translateY > mMaxTranslateY) {
            translateY = mMaxTranslateY;
        }
        // Duration scales with the share of full travel moved. Moving 400 of 800 px gives 0.5 *
        // 300 = 150 ms; a zero distance gives 0 ms.
        startY = Math.abs(startY - translateY) / mMaxTranslateY; // change to ratio of how much of total length

        ObjectAnimator sizeChange = ObjectAnimator.ofFloat( this, "translationY", translateY);

        sizeChange.setDuration((long) (startY * MAX_ANIMATION_TIME));
        sizeChange.start();

    }

    /**
     * The animation runs even when already expanded; the listener fires only on the transition.
     */
    private void openDrawer() {
        moveListByAnimation(EXPANDED_FULL_OPEN);
        if (mExpanded) {
            return;
        }
        mExpanded = true;
        if (null != mOnDrawerOpenListener) {
            mOnDrawerOpenListener.onSlidingListViewOpened();
        }
    }

    /**
     * Starts an animation that closes the drawer.
     *
     * @param translateY The vertical position of the drawer when the animation
     *                   starts
     */
    private void animateClose(int translateY) {
        prepareTracking(translateY);
        // The acceleration constant serves as the start velocity. Forcing the expanded branch
        // yields downward acceleration.
        performFling(translateY, mMaximumAcceleration, true);
    }

    /**
     * Starts an animation that opens the drawer.
     *
     * @param translateY The vertical position of the drawer when the animation
     *                   starts
     */
    private void animateOpen(int translateY) {
        prepareTracking(translateY);
        // Forcing the collapsed branch yields upward acceleration with a non-positive velocity.
        performFling(translateY, -mMaximumAcceleration, true);
    }

    /**
     * Notifies the drawer to be ready for a user interaction.
     *
     * @param position The position of the handle of the drawer when the user
     *                 started dragging/flinging
     */
    private void prepareTracking(int position) {
        mTracking = true;

        // Recycled in stopTracking.
        if (null != mVelocityTracker) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = VelocityTracker.obtain();

        final boolean opening = !mExpanded;
        // No frame is posted on this branch; animation frames only start in performFling. The
        // position argument is overwritten, so the list shifts by mMaxTranslateY - mHandleHeight.
        if (opening) {
            mAnimatedAcceleration = mMaximumAcceleration;
            mAnimatedVelocity = mMaximumMajorVelocity;
            mAnimationPosition = mMaxTranslateY - mHandleHeight;
            position = (int) mAnimationPosition;
            moveList(position);
            mAnimating = true;
            mHandler.removeMessages(MSG_ANIMATE);
            long now = SystemClock.uptimeMillis();
            mAnimationLastTime = now;
            mCurrentAnimationTime = now + ANIMATION_FRAME_DURATION;
            mAnimating = true;
        } else {
            // Cancels a pending frame so an in-flight fling cannot fire doAnimation during a new
            // drag.
            if (mAnimating) {
                mAnimating = false;
                mHandler.removeMessages(MSG_ANIMATE);
            }
            moveList(position);
        }
    }

    /**
     * Begins flinging the drawer at the specified velocity, starting from the
     * drawer's current translation.
     *
     * @param position The initial position of the drawer when the fling
     *                 started
     * @param velocity The initial velocity of the fling
     * @param always   true if the drawer must be opened or closed no matter what
     *                 the velocity is, false if the drawer should open or close only
     *                 depending on the velocity and position
     */
    private void performFling(int position, float velocity, boolean always) {
        int translateY = (int) getTranslationY();
        mAnimationPosition = translateY;
        mAnimatedVelocity = velocity; // Velocity is determined by the y delta's

        if (mExpanded) {
            // Expanded case: heading up (negative acceleration, velocity held at or below 0) only
            // when not forced, not flung down fast, and either above mHandleHeight + TOP_OFFSET or
            // flung up fast. Otherwise it heads down. With a 96 px handle the line sits at 48.
            if (!always && !(mAnimatedVelocity > mMaximumMajorVelocity)
                    && (translateY < mHandleHeight + TOP_OFFSET || !(mAnimatedVelocity > -mMaximumMajorVelocity))
                    && translateY != mHandleHeight + TOP_OFFSET) {
                mShouldChange = true;
                mAnimatedAcceleration = -mMaximumAcceleration;
                if (mAnimatedVelocity > 0) {
                    mAnimatedVelocity = 0;
                }
            } else {
                mShouldChange = false;
                mAnimatedAcceleration = mMaximumAcceleration;
                if (mAnimatedVelocity < 0) {
                    mAnimatedVelocity = 0;
                }
            }
        } else {
            // Collapsed case: heading down (positive acceleration, velocity held at or above 0)
            // when not forced and either flung down fast or in the upper half and not flung up
            // fast.
            if (!always && (mAnimatedVelocity > mMaximumMajorVelocity
                    || (translateY <= getHeight() / 2 && mAnimatedVelocity > -mMaximumMajorVelocity))) {
                mShouldChange = true;
                mAnimatedAcceleration = mMaximumAcceleration;
                if (mAnimatedVelocity < 0) {
                    mAnimatedVelocity = 0;
                }
            } else {
                mShouldChange = false;
                mAnimatedAcceleration = -mMaximumAcceleration;
                if (mAnimatedVelocity > 0) {
                    mAnimatedVelocity = 0;
                }
            }
        }

        // There was a starting velocity, goal is set, now go thru the motions
        long now = SystemClock.uptimeMillis();
        mAnimationLastTime = now;
        mCurrentAnimationTime = now + ANIMATION_FRAME_DURATION;
        mAnimating = true;
        // Only one frame message may be pending at a time.
        mHandler.removeMessages(MSG_ANIMATE);
        final Message msg = mHandler.obtainMessage(MSG_ANIMATE);
        mHandler.sendMessageAtTime(msg, mCurrentAnimationTime);
        // Done starting animation, stop tracking
        stopTracking();
    }

    /**
     * Every path that starts tracking ends here, which pairs the scroll start and end callbacks
     * and releases the tracker.
     */
    private void stopTracking() {
        mHeaderView.setPressed(false);
        mTracking = false;

        if (null != mOnDrawerScrollListener) {
            mOnDrawerScrollListener.onSlidingListViewScrollEnded();
        }

        if (null != mVelocityTracker) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Computes a single physics step per fling. Both branches clear mAnimating and hand off to an
     * ObjectAnimator, and no further MSG_ANIMATE is posted.
     */
    private void doAnimation() {
        if (mAnimating) {
            final float position = mAnimationPosition;
            incrementAnimation();

            // Is this over?
            final float newPosition = mAnimationPosition;
            // Closes when the start position is non-zero (or the expanded drawer heads down with
            // mShouldChange false) and either the step did not move down
            // with mShouldChange false, or (expanded) the step moved at least 1 px, or (collapsed)
            // the new position lies between 0 and the start. Any other fling that starts at
            // exactly 0 opens.
            if ((position != 0 || mExpanded && !mShouldChange)
                    && (!(newPosition > position) && !mShouldChange
                    || (mExpanded || !(newPosition > position))
                    && (mExpanded || !(newPosition < mMaxTranslateY * 0))
                    && (!mExpanded || !(Math.abs(newPosition - position) < 1)))) {

                mAnimating = false;
                closeDrawer();
            } else {
                mAnimating = false;
                openDrawer();
            }
        }
    }

    /**
     * Unlike openDrawer, there is no guard, so the close listener fires even when already
     * collapsed.
     */
    private void closeDrawer() {
        moveListByAnimation(COLLAPSED_SEMI_CLOSED);
        mExpanded = false;

        if (null != mOnDrawerCloseListener) {
            mOnDrawerCloseListener.onSlidingListViewClosed();
        }

        mContent.setSelectionAfterHeaderView();
    }

    /**
     * Manages the various acceleration parameters to process the next frame
     */
    private void incrementAnimation() {
        // Constant-acceleration step with time in seconds. For v = 300, a = 400, t = 0.016: the
        // position gains 4.8 + 0.05 ≈ 4.85 and the velocity becomes 306.4.
        long now = SystemClock.uptimeMillis();
        float time = (now - mAnimationLastTime) / 1000.0f;
        final float position = mAnimationPosition;

        final float velocity = mAnimatedVelocity;
        final float acceleration = mAnimatedAcceleration;

        float newPosition = position + (velocity * time) + (0.5f * acceleration * time * time);
        float newVelocity = velocity + (acceleration * time);

        mAnimationPosition = newPosition;
        mAnimatedVelocity = newVelocity;
        mAnimationLastTime = now;
    }

    public void setOnDrawerOpenListener(OnSlidingListViewOpenListener onDrawerOpenListener) {
        mOnDrawerOpenListener = onDrawerOpenListener;
    }

    public void setOnDrawerCloseListener(OnSlidingListViewCloseListener onDrawerCloseListener) {
        mOnDrawerCloseListener = onDrawerCloseListener;
    }

    public void setOnDrawerScrollListener(OnSlidingListViewScrollListener onDrawerScrollListener) {
        mOnDrawerScrollListener = onDrawerScrollListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mContent.setOnItemClickListener(onItemClickListener);
    }

    public void setAdapter(ListAdapter adapter) {
        mContent.setAdapter(adapter);
    }

    /**
     * Remove the list's over-scroll-top listeners
     */
    public void removeOnOverScrollTopListeners() {
        mContent.removeOnOverScrollTopListeners();
    }

    public void setSelector(Drawable drawable) {
        mContent.setSelector(drawable);
    }

    public boolean isOpened() {
        return mExpanded;
    }

    public void animateClose() {
        // A local copy guarantees the same listener receives both start and end.
        OnSlidingListViewScrollListener scrollListener = mOnDrawerScrollListener;
        if (null != scrollListener) {
            scrollListener.onSlidingListViewScrollStarted();
        }

        closeDrawer(); // Animates closed

        if (null != scrollListener) {
            scrollListener.onSlidingListViewScrollEnded();
        }
    }

    public void setOnOverScrollTopListener(OverScrollListView.OnOverScrollTopListener overScrollTopListener) {
        mContent.setOnOverScrollTopListener(overScrollTopListener);
    }

    /**
     * Sometimes you want the touch event to continue on the drawer
     * and the ListView directly subscribes to touch events
     * this sets up the drawer to take over
     * (assuming this happens on the first touch movement)
     */
    public void startTouch() {

        // mLastEvent is non-null only when onInterceptTouchEvent saw an event without starting
        // tracking. The retained event is altered in place.
        if (null != mLastEvent && mLastEvent.getAction() == MotionEvent.ACTION_MOVE) {

            // Setting this first makes dispatchTouchEvent take the normal path for the replayed
            // event.
            mTracking = true;//Reel it in before the moves --don't open off the click
            if (null == mVelocityTracker) {
                mVelocityTracker = VelocityTracker.obtain();
            }

            mLastEvent.setAction(MotionEvent.ACTION_DOWN);
            dispatchTouchEvent(mLastEvent);
        }
    }

    /**
     * Deliberately empty, so a child list cannot stop this view from intercepting.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Ignored so children cannot block this view from intercepting touches
    }

    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);

        // Requires a header to be set before this is called.
        mHeaderView.setEnabled(enabled);

        mContent.setEnabled(enabled);
    }

    /**
     * Static, so it refers to the view only through mView. Only MSG_ANIMATE is acted on, on the
     * constructing thread's looper.
     */
    private static class SlidingHandler extends Handler {
        private SlidingListView mView;

        public SlidingHandler(SlidingListView view) {
            mView = view;
        }

        @Override
        public void handleMessage(Message m) {
            if (m.what == MSG_ANIMATE) {
                mView.doAnimation();
            }
        }
    }
}
