/*
 * Paints a circle filled through a BitmapShader, so only the part of the bitmap under the circle
 * shows. onBoundsChange recomputes the shader's matrix whenever the bounds change, and draw only
 * paints the circle with the shared Paint. Until bounds are set, they are empty and nothing is
 * drawn. Alpha and the color filter are applied to that same Paint.
 */
package elreno.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap clipped to the largest circle that fits its bounds. The bitmap is scaled to fill
 * the bounds and centred, so a 200x100 bitmap in 100x100 bounds loses 50 px on the left and right.
 */
public class CircleDrawable extends Drawable {

    private final Bitmap mBitmap;
    private final BitmapShader mShader;
    private final Paint mPaint;
    private final Matrix mShaderMatrix = new Matrix();
    private final int mIntrinsicWidth;
    private final int mIntrinsicHeight;

    public CircleDrawable(Resources resources, Bitmap bitmap) {
        mBitmap = bitmap;
        // CLAMP repeats edge pixels outside the bitmap. Because the scale below covers the bounds,
        // this only affects sub-pixel edges.
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Anti-aliasing smooths the circle's rim, and bitmap filtering smooths the scaled image.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mPaint.setShader(mShader);
        // Same intrinsic size as a BitmapDrawable of the bitmap.
        mIntrinsicWidth = bitmap.getScaledWidth(resources.getDisplayMetrics());
        mIntrinsicHeight = bitmap.getScaledHeight(resources.getDisplayMetrics());
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int bitmapWidth = mBitmap.getWidth();
        int bitmapHeight = mBitmap.getHeight();
        // This guard avoids dividing by zero for an empty bitmap. In that case the shader keeps
        // its previous matrix.
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return;
        }
        // Taking the larger ratio makes the bitmap cover the bounds. For example, a 100x300 bitmap
        // in 150x150 bounds at (10, 20) gets scale max(1.5, 0.5) = 1.5 and becomes 150x450.
        float scale = Math.max(bounds.width() / (float) bitmapWidth, bounds.height() / (float) bitmapHeight);
        mShaderMatrix.setScale(scale, scale);
        // The translation is applied after scaling and includes the bounds' origin. For the
        // example above it is x = 10 + (150 − 150)/2 = 10 and y = 20 + (150 − 450)/2 = −130, which
        // centres the image vertically.
        mShaderMatrix.postTranslate(
                bounds.left + (bounds.width() - bitmapWidth * scale) / 2f,
                bounds.top + (bounds.height() - bitmapHeight * scale) / 2f);
        mShader.setLocalMatrix(mShaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The shorter side sets the radius, so 120x80 bounds draw a centred circle of radius 40
        // rather than an oval.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mIntrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mIntrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        // Skipping an unchanged alpha avoids a needless redraw.
        if (mPaint.getAlpha() != alpha) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public int getAlpha() {
        return mPaint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The corners outside the circle are always transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
