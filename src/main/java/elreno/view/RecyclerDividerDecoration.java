/*
 * An ItemDecoration that reserves mHeight pixels under items in getItemOffsets and paints a filled
 * rectangle into that gap in onDraw. Both passes decide through isLastItem, so the reserved space
 * and the drawn line always skip the same items.
 */
package elreno.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a line of the given color and height (in pixels) below every item except the last one.
 */
public class RecyclerDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint;
    private final int mHeight;

    public RecyclerDividerDecoration(@ColorInt int color, int height) {
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mHeight = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For five items with a height of 2, items 0 to 3 get 2 pixels of bottom offset and item 4
        // gets none.
        if (!isLastItem(view, parent, state)) {
            outRect.set(0, 0, 0, mHeight);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The line spans the list's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLastItem(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the child's bottom margin and follows translationY, so it
            // moves with an item that is being animated.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            canvas.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }

    private boolean isLastItem(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position is treated like the last item, so it gets no space
        // and no line; the count comes from the current layout state.
        return position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1;
    }
}
