/*
 * Keeps the inherited page dots in step with a horizontally scrolling RecyclerView by mapping each
 * scroll to the item nearest the left edge. init sets the dot count and registers a scroll
 * listener on the list. The listener is removed when this view leaves the window and registered
 * again when it returns, waiting for the list's own attach event if the list is not yet attached.
 */
package elreno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Listens for scrolls on a {@link RecyclerView} and updates these {@link ViewPagerDots}
 * with the currently appearing item
 */
public class RecyclerViewDots extends ViewPagerDots implements View.OnAttachStateChangeListener
{
    private RecyclerView mRecyclerView;
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * The list's layout manager must be a LinearLayoutManager, or the cast in onScrolled throws.
     */
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            //find the current page

            LinearLayoutManager l = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItemPosition = l.findFirstVisibleItemPosition();

            if ( firstVisibleItemPosition == RecyclerView.NO_POSITION ) {
                return;
            }

            // Item index is the first visible position plus a rounded, eased fraction of how far
            // that item has scrolled off the left. Example: position 3, left -300, width 400 gives
            // 0.75, eased to about 0.854, rounded to 1, so dot 4 is selected.
            View firstView = l.findViewByPosition(firstVisibleItemPosition);
            float left = firstView.getLeft();
            float nx = (-1.0f)*left;
            float width = firstView.getWidth();
            float percentWidth = nx/width;
            // The accelerate-decelerate curve keeps values near 0 and 1 close to their ends, so
            // the selection flips only at the halfway point.
            float normalizedWidth = mInterpolator.getInterpolation(percentWidth);
            int index = firstVisibleItemPosition + Math.round(normalizedWidth);

            RecyclerViewDots.this.onPageSelected(index);
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public RecyclerViewDots(Context context)
    {
        this(context,null);
    }

    public RecyclerViewDots(Context context, AttributeSet attrs)
    {
        this(context,attrs,0);
    }

    public RecyclerViewDots(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public final void init(int itemCount, RecyclerView recyclerView)
    {
        init(itemCount);
        attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The scroll listener is removed on detach, so it must be added again here; if the list is
        // not attached yet, the list's attach callback does it instead.
        if ( mRecyclerView != null ) {
            if (mRecyclerView.isAttachedToWindow()) {
                attachToRecyclerView(mRecyclerView);
            }else{
                mRecyclerView.addOnAttachStateChangeListener(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if ( mRecyclerView != null ) {
            // Dropping both listeners stops scroll events and attach callbacks from reaching a
            // detached view.
            mRecyclerView.removeOnAttachStateChangeListener(this);
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
    }

    private void attachToRecyclerView(RecyclerView recyclerView)
    {
        // Clears registrations on the previous list first so that a repeated call leaves the
        // scroll listener registered only once.
        if ( mRecyclerView != null ) {
            mRecyclerView.removeOnAttachStateChangeListener(this);
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mRecyclerView = recyclerView;
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

    @Override
    public void onViewAttachedToWindow(View view)
    {
        // Fires once the list that was waited on in onAttachedToWindow attaches; after registering
        // the scroll listener, the one-shot attach listener is removed.
        attachToRecyclerView(mRecyclerView);
        mRecyclerView.removeOnAttachStateChangeListener(this);
    }//end method onViewAttachedToWindow

    @Override
    public void onViewDetachedFromWindow(View view)
    {

    }

}//end class RecyclerViewDots
