package elreno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView that tells its listeners when the user drags the list down past its top.
 */
public class OverScrollListView extends ListView {

    public interface OnOverScrollTopListener {
        /**
         * Called for each drag step that goes past the top of the list.
         */
        void onOverScrollTop();
    }

    private final List<OnOverScrollTopListener> mOverScrollTopListeners = new ArrayList<>();

    public OverScrollListView(Context context) {
        this(context, null);
    }

    public OverScrollListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public OverScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds a listener; removeOnOverScrollTopListeners drops them all.
     */
    public void setOnOverScrollTopListener(OnOverScrollTopListener listener) {
        if (listener != null) {
            mOverScrollTopListeners.add(listener);
        }
    }

    public void removeOnOverScrollTopListeners() {
        mOverScrollTopListeners.clear();
    }

    /**
     * The list calls this only when a scroll hits one of its ends. A negative deltaY from a touch
     * is a drag down at the top.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (isTouchEvent && deltaY < 0 && getFirstVisiblePosition() == 0) {
            for (OnOverScrollTopListener listener : new ArrayList<>(mOverScrollTopListeners)) {
                listener.onOverScrollTop();
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverScrollY, isTouchEvent);
    }
}
