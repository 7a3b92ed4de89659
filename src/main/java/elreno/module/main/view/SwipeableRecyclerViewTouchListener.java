/*
 * Implements swipe-to-dismiss for RecyclerView rows as an item touch listener. ACTION_DOWN
 * hit-tests the children to choose mDownView and asks the SwipeListener whether that position may
 * be swiped. ACTION_MOVE starts a swipe once horizontal motion passes the touch slop and clearly
 * outweighs vertical motion, then drags and fades the row. ACTION_UP dismisses on a drag past half
 * the width or on a fling in the drag direction, animating the row off and then posting
 * onDismissedBySwipe; otherwise the row springs back. mViewDismissed gates picking a new row until
 * the previous one is released, mAnimatingPosition stops a row that is animating out from being
 * grabbed again, and the scroll listener pauses detection while the list is dragged.
 */
package elreno.module.main.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SwipeableRecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

    // Fixed properties
    private RecyclerView mRecyclerView;
    private SwipeListener mSwipeListener;
    /**
     * Read lazily from the RecyclerView on touch events; used both for the half-width dismiss
     * threshold and for the fade rate.
     */
    private int mViewWidth = 1; // 1 and not 0 to prevent dividing by zero

    private List<PendingDismissData> mPendingDismisses = new ArrayList<>();
    private int mDismissAnimationRefCount = 0;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;
    /**
     * Adapter position of the touched row, or INVALID_POSITION between gestures.
     */
    private int mDownPosition;
    private View mDownView;
    private boolean mPaused;

    private float mFinalDelta;

    /**
     * Row alpha at touch down; it caps the fade and is restored when a swipe is cancelled.
     */
    private float mAlpha;
    private int mSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private long mAnimationTime;

    /**
     * Signed slop subtracted from the drag so the row does not jump when the swipe starts; with
     * slop 8 and deltaX 20 the row moves 12.
     */
    private int mSwipingSlop;

    /**
     * Position whose dismiss animation is running; a new touch on that row is not tracked.
     */
    private int mAnimatingPosition = ListView.INVALID_POSITION;
    /**
     * True when a new row may be captured on the next ACTION_DOWN.
     */
    private boolean mViewDismissed = true;
    /**
     * True from performDismiss until its posted callbacks finish; while set, a finishing dismiss
     * animation does not start another dismiss.
     */
    private boolean mDismissing;

    /**
     * Bound to the looper of the thread that constructs the listener; dismiss callbacks run there.
     */
    private final Handler mHandler;

    public SwipeableRecyclerViewTouchListener(RecyclerView recyclerView, SwipeListener swipeListener) {
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // The system minimum fling velocity is multiplied by 16, so only fast flicks count as
        // flings.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = recyclerView.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        mRecyclerView = recyclerView;
        mSwipeListener = swipeListener;
        // setOnScrollListener replaces any scroll listener already set on this RecyclerView;
        // detection pauses while the user drags the list and resumes on other scroll states.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                setEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {

            }
        });
        mHandler = new Handler();
    }

    /**
     * Enables or disables (pauses or resumes) watching for swipe-to-dismiss gestures.
     *
     * @param enabled Whether or not to watch for gestures.
     */
    public void setEnabled(boolean enabled) {
        mPaused = !enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView lv, MotionEvent motionEvent) {
        // Returns true only during an active swipe, which makes the RecyclerView deliver the rest
        // of the gesture to onTouchEvent.
        return handleTouchEvent(motionEvent);
    }

    @Override
    public void onTouchEvent(RecyclerView lv, MotionEvent motionEvent) {
        handleTouchEvent(motionEvent);
    }

    private boolean handleTouchEvent(MotionEvent motionEvent) {
        // Values below 2 cover the initial placeholder and a list that had no width yet, so the
        // width is read again.
        if (mViewWidth < 2) {
            mViewWidth = mRecyclerView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mPaused) {
                    break;
                }
                // Find the child view that was touched (perform a hit test)
                Rect rect = new Rect();
                int childCount = mRecyclerView.getChildCount();
                int[] listViewCoordinates = new int[2];
                mRecyclerView.getLocationOnScreen(listViewCoordinates);
                // Raw screen coordinates are shifted into RecyclerView space to match the
                // children's hit rects.
                int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
                int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
                View child;
                for (int i = 0; i < childCount; i++) {
                    child = mRecyclerView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        // Only pick up a new view once the previous one has been released
                        if (mViewDismissed && (mDownView == null || mDownView != child)) {
                            mDownView = child;
                            mViewDismissed = false;
                        }
                        break;
                    }
                }

                // A row whose dismiss animation is still running is not tracked again.
                if (mDownView != null && (mAnimatingPosition != mRecyclerView.getChildPosition(mDownView))) {
                    mAlpha = mDownView.getAlpha();
                    mDownX = motionEvent.getRawX();
                    mDownY = motionEvent.getRawY();
                    mDownPosition = mRecyclerView.getChildPosition(mDownView);
                    // Without a velocity tracker, the MOVE, UP and CANCEL branches all ignore this
                    // gesture.
                    if (mSwipeListener.canSwipe(mDownPosition)) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(motionEvent);
                    } else {
                        okToTouchNewView();
                        mDownView = null;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }

                mFinalDelta = motionEvent.getRawX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Integer half width: on a 1080-wide list, a 600 px drag exceeds 540 and dismisses
                // toward the right.
                if (Math.abs(mFinalDelta) > mViewWidth / 2 && mSwiping) {

                    dismiss = true;
                    dismissRight = mFinalDelta > 0;
                }
                // A fling dismisses when its x velocity is within the fling range, exceeds the y velocity
                // and points the same way as the drag
                else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity && absVelocityY < absVelocityX && mSwiping) {
                    // The fling must agree with the drag: a drag of -30 with velocity -2000
                    // dismisses, while +30 with -2000 springs back.
                    dismiss = velocityX < 0 == mFinalDelta < 0;
                    dismissRight = mVelocityTracker.getXVelocity() > 0;
                }
                // Blocks dismissing a row already animating out or one with no valid position.
                if (dismiss && mDownPosition != mAnimatingPosition && mDownPosition != ListView.INVALID_POSITION && mDownView != null) {

                    // dismiss
                    final View downView = mDownView; // mDownView gets null'd before animation ends
                    final int downPosition = mDownPosition;
                    ++mDismissAnimationRefCount;
                    mAnimatingPosition = downPosition;
                    // Cleared now so the next gesture starts without a position.
                    mDownPosition = ListView.INVALID_POSITION;
                    downView.animate()
                            .translationX(dismissRight ? mViewWidth : -mViewWidth)
                            .alpha(0)
                            .setDuration(mAnimationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Skipped while an earlier dismiss still has posted callbacks
                                    // pending.
                                    if (!mDismissing) {
                                        performDismiss(downPosition);
                                    }
                                }
                            });
                } else {
                    // cancel
                    if (mDownView != null) {
                        // Springs back to the starting translation and alpha, then releases the
                        // row for new touches.
                        mDownView.animate()
                                .translationX(0)
                                .alpha(mAlpha)
                                .setDuration(mAnimationTime)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        okToTouchNewView();
                                        mDownView = null;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }
                                });
                    }
                }
                // Per-gesture state is reset and the tracker returned to its pool whether the row
                // was dismissed or not.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDownX = 0;
                mDownY = 0;
                mDownPosition = ListView.INVALID_POSITION;
                mSwiping = false;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }

                // Only a row that actually moved is animated back; the row is released immediately
                // below either way.
                if (mDownView != null && mSwiping) {
                    // cancel
                    mDownView.animate()
                            .translationX(0)
                            .alpha(mAlpha)
                            .setDuration(mAnimationTime)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mDownView = null;
                                    okToTouchNewView();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                }
                            });
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDownX = 0;
                mDownY = 0;
                okToTouchNewView();
                mDownView = null;
                mDownPosition = ListView.INVALID_POSITION;
                mSwiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mPaused) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                // A swipe needs horizontal travel past slop and vertical travel under half of it:
                // with slop 8 and dx 20, dy 9 starts a swipe but dy 11 does not.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
                }
                if (mSwiping && mDownView != null) {
                    mDownView.setTranslationX(deltaX - mSwipingSlop);
                    // Fades linearly with distance, clamped to 0..mAlpha; with mAlpha 1 and width
                    // 1080, a 540 px drag gives 0.5.
                    mDownView.setAlpha(Math.max(0f, Math.min(mAlpha,
                            mAlpha * (1f - Math.abs(deltaX) / mViewWidth))));
                    return true;
                }

                break;
            }
        }
        return false;
    }

    private void okToTouchNewView() {
        mViewDismissed = true;
    }

    /**
     * Works on the current mDownView and returns early if none is held.
     */
    private void performDismiss(final int downPosition) {
        final View downView = mDownView;
        if (downView == null) {
            return;
        }
        mDismissing = true;

        final PendingDismissData data = new PendingDismissData(downPosition, downView);
        // The listener is called on a later loop pass rather than inside the animation callback.
        mHandler.post(() -> {
            mSwipeListener.onDismissedBySwipe(mRecyclerView, data.position);
            mHandler.post(() -> {
                // Posted so the listener's dismiss is handled before the view is reset

                okToTouchNewView();
                mDismissing = false;

                // Only translation is reset here; the alpha left by the dismiss animation is not
                // restored.
                downView.setTranslationX(0);

            });
        });
        // Cleared at once, before the posted callbacks run, so the position can be touched again.
        mAnimatingPosition = ListView.INVALID_POSITION;
    }

    /**
     * Requests from children to stop interception are ignored.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Pairs a dismissed position with its view; ordering puts higher positions first, so positions
     * 7 and 3 sort as 7, 3.
     */
    class PendingDismissData implements Comparable<PendingDismissData> {
        public int position;
        public View view;

        public PendingDismissData(int position, View view) {
            this.position = position;
            this.view = view;
        }

        @Override
        public int compareTo(PendingDismissData other) {
            // Sort by descending position
            return other.position - position;
        }
    }

    /**
     * The callback interface used by SwipeableRecyclerViewTouchListener to inform its client
     * about an item dismissed by a swipe.
     */
    public interface SwipeListener {
        /**
         * Called to determine whether the given position can be swiped.
         *
         * @param position The position to check
         * @return true if the item at the position can be swiped, false otherwise
         */
        boolean canSwipe(int position);

        /**
         * Called to notify the client that the item at the given position was swiped away.
         *
         * @param listView The originating {@link RecyclerView}.
         * @param position The position of the dismissed item.
         */
        void onDismissedBySwipe(RecyclerView listView, int position);
    }
}
