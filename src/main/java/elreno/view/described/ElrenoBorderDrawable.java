/*
 * Builds a background that paints solid strips along the chosen edges of its bounds.
 * generateFromBorderDescriptor is the entry point: it checks the descriptor, turns the width from
 * dp into pixels, and layers the border over the given background. The private constructor copies
 * the color and side flags into fields once, so draw only reads them and never goes back to the
 * descriptor.
 */
package elreno.view.described;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.melrera.elreno.fan360.config.viewDescriptor.BorderDescriptor;

import elreno.util.ColorUtil;

/**
 * Draws the border lines of a BorderDescriptor, on the sides it names, inside its bounds.
 */
public class ElrenoBorderDrawable extends Drawable {

    private final Paint mPaint = new Paint();
    private final float mWidth;
    private final boolean mTop;
    private final boolean mBottom;
    private final boolean mLeft;
    private final boolean mRight;

    private ElrenoBorderDrawable(int color, float widthPx, BorderDescriptor border) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mWidth = widthPx;
        mTop = border.top;
        mBottom = border.bottom;
        mLeft = border.left;
        mRight = border.right;
    }

    /**
     * The background with the described border drawn over its edges. Without a border, a width or
     * a readable color the background is returned as it is.
     */
    public static Drawable generateFromBorderDescriptor(Context context, Drawable background, BorderDescriptor border) {
        // The background comes back unchanged when there is no descriptor, when the width is zero
        // or negative, or when no side is flagged. The background itself may be null.
        if (border == null || border.width <= 0 || !(border.top || border.bottom || border.left || border.right)) {
            return background;
        }
        int color = ColorUtil.getColorFromHexString(border.hexColor);
        if (color == ColorUtil.INVALID_COLOR) {
            return background;
        }
        // The descriptor width is in dp and is scaled by screen density. For example, width 2 at
        // density 3.0 gives strips 6 px thick.
        float widthPx = border.width * context.getResources().getDisplayMetrics().density;
        Drawable borderDrawable = new ElrenoBorderDrawable(color, widthPx, border);
        // With no background the border drawable stands alone, so the view shows only the lines.
        if (background == null) {
            return borderDrawable;
        }
        // LayerDrawable draws its layers in array order, so the border is painted over the
        // background and both share the same bounds.
        return new LayerDrawable(new Drawable[] {background, borderDrawable});
    }

    @Override
    public void draw(Canvas canvas) {
        // Each strip runs the full length of its side, so where two flagged sides meet, the corner
        // square is painted by both.
        Rect bounds = getBounds();
        if (mTop) {
            canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.top + mWidth, mPaint);
        }
        if (mBottom) {
            canvas.drawRect(bounds.left, bounds.bottom - mWidth, bounds.right, bounds.bottom, mPaint);
        }
        if (mLeft) {
            canvas.drawRect(bounds.left, bounds.top, bounds.left + mWidth, bounds.bottom, mPaint);
        }
        if (mRight) {
            canvas.drawRect(bounds.right - mWidth, bounds.top, bounds.right, bounds.bottom, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    /**
     * Only the strips are painted and the rest of the bounds stays see-through, so the drawable
     * reports itself as translucent.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
