/*
 * Horizontal LinearLayoutManager that shrinks each visible child depending on how far its centre
 * is from the centre of the RecyclerView. After every horizontal scroll it recomputes each child's
 * scale. The scale runs from full size at the centre down to ninety percent at or beyond a cutoff
 * distance. Every layout pass ends with a scroll call, so freshly laid-out children are scaled as
 * well. An extra scroll offset is saved and restored through its own SavedState, which wraps the
 * parent's state so both round-trip together.
 */
package elreno.view.layoutmanager;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Used to animate the size of the views inside the recyclerview as they move out of the center region.
 */
public class ZoomCenterHorizontalLayoutManager extends LinearLayoutManager {
    /**
     * Fraction taken off full size at or beyond the cutoff distance, giving a minimum scale of
     * 0.9.
     */
    private static final float mShrinkAmount = 0.1f;
    /**
     * Cutoff as a fraction of half the width: children this far from the centre or farther get the
     * minimum scale.
     */
    private static final float mShrinkDistance = 0.75f;
    private int scrollX = 0;

    public ZoomCenterHorizontalLayoutManager(Context context) {
        super(context, LinearLayoutManager.HORIZONTAL, false);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scales are computed from child positions after this scroll's offset is applied, so newly
        // laid-out children are scaled too.
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        float midpoint = getWidth() / 2.f;
        float d0 = 0.f;
        float d1 = mShrinkDistance * midpoint;
        float s0 = 1.f;
        float s1 = 1.f - mShrinkAmount;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMidpoint = (getDecoratedRight(child) + getDecoratedLeft(child)) / 2.f;
            // The distance is capped at d1 so the scale never drops below s1. For example, a width
            // of 1000 gives a midpoint of 500 and d1 of 375, so a child centred at 800 has d 300
            // and scale 1 - 0.1 * 300 / 375 = 0.92.
            float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
            float scale = s0 + (s1 - s0) * (d - d0) / (d1 - d0);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
        return scrolled;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        // The parent's own layout state is restored first, then the extra offset, and
        // requestLayout makes onLayoutChildren apply it.
        super.onRestoreInstanceState(savedState.getSuperState());
        scrollX = savedState.scrollX;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.scrollX = scrollX;
        return savedState;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Scrolls by the stored offset; with an offset of zero nothing moves, but the scaling pass
        // still runs on the newly laid-out children.
        scrollHorizontallyBy(scrollX, recycler, state);
    }

    /**
     * Opts out of predictive item animations, so RecyclerView skips the pre-layout pass they would
     * need.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    private static class SavedState extends View.BaseSavedState {
        int scrollX = 0;

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        SavedState(Parcelable state) {
            super(state);
        }

        private SavedState(Parcel source) {
            super(source, SavedState.class.getClassLoader());
            // Reads the parent state before the int, matching the write order in writeToParcel;
            // changing one order without the other corrupts restored state.
            scrollX = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(scrollX);
        }
    }
}
