/*
 * Draws an image inside a deprecated PlayerImageView subclass and strokes a dark gray circular
 * border over it on every draw. Bitmaps and decoded resources are wrapped in CircleDrawable before
 * they reach the superclass. The border radius follows half the view width until setRadius fixes
 * it to a set value.
 */
package elreno.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.melrera.elreno.core.R;

@Deprecated
public class CircleAssetImageView extends PlayerImageView {

    /**
     * Assigned by a field initializer, which runs only after the superclass constructor returns;
     * the null checks in the setters cover any call made before that.
     */
    private Paint borderPaint = new Paint();
    private boolean mNaturalRadius;
    private int mRadius;
    private float mStrokeWidth;

    public CircleAssetImageView(Context context) {
        this(context, null);
    }

    public CircleAssetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleAssetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.DKGRAY);
        setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.asset_image_view_thumbnail_image_border));
        borderPaint.setAntiAlias(true);
        mNaturalRadius = true;
        setPadding(0, 0, 0, 0);
    }

    @Override
    public void setImageResource(int resId) {
        // A resource that fails to decode clears the image instead of leaving the previous one in
        // place.
        Bitmap resourceBitmap = BitmapFactory.decodeResource(getResources(), resId);
        if (resourceBitmap == null) {
            clearImageDrawable();
        }
        else {
            setImageBitmap(resourceBitmap);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageDrawable(new CircleDrawable(getResources(), bitmap));
    }

    @Override
    public void setBorderColor(@ColorInt int color) {
        if (borderPaint != null) {
            borderPaint.setColor(color);
        }
    }

    @Override
    public void setBorderWidth(float width) {
        if (borderPaint != null) {
            borderPaint.setStrokeWidth(width);
            mStrokeWidth = width;
        }
    }

    public void setStrokeWidth(float strokeWidth) {
        if (this.borderPaint != null) {
            this.borderPaint.setStrokeWidth(strokeWidth);
            this.mStrokeWidth = strokeWidth;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Load the radius if we are using a dynamic radius.
        if (mNaturalRadius) {
            // Width 101 gives radius 50, because the int division has already dropped the half
            // before floor runs.
            mRadius = (int) Math.floor(getWidth() / 2);
        }

        super.onDraw(canvas);

        // Subtracting half the stroke keeps the stroke inside the radius: radius 50 and stroke 4
        // draw a circle of radius 48 whose stroke spans 46 to 50.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius - mStrokeWidth / 2, borderPaint);
    }


    /**
     * Turns off the width-based radius for good; no redraw is requested, so the new value shows on
     * the next onDraw.
     */
    public void setRadius(int radius) {
        mNaturalRadius = false;
        mRadius = radius;
    }

    @Override
    public Drawable createDrawableForBitmap(@NonNull Bitmap bitmap) {
        return new CircleDrawable(getResources(), bitmap);
    }
}
