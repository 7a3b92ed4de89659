/*
 * Shows an image cropped to a circle, with an optional light gray circular border drawn over it.
 * Every bitmap, whether set directly, decoded from a resource or taken from a BitmapDrawable,
 * passes through createDrawableForBitmap. That method crops the bitmap to a centered square and
 * makes a circular RoundedBitmapDrawable. mCurrentResource remembers the last resource decoded so
 * the same id is not decoded twice, and any other image change resets it.
 */
package elreno.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.melrera.elreno.core.R;

public class GenericCircleAssetImageView extends SimpleAssetImageView {

    private Paint borderPaint;
    private float mStrokeWidth;
    /**
     * 0 means no cached resource; because it starts at 0, setImageResource(0) returns at once.
     */
    private int mCurrentResource;
    private boolean drawBorder;

    public GenericCircleAssetImageView(Context context) {
        this(context, null);
    }

    public GenericCircleAssetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenericCircleAssetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GenericCircleAssetImageView, defStyle, 0);

        // The border is drawn unless the layout sets drawBorder to false.
        drawBorder = a.getBoolean(R.styleable.GenericCircleAssetImageView_drawBorder, true);

        a.recycle();

        this.borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);

        // Default border color
        borderPaint.setColor(Color.LTGRAY);
        setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.asset_image_view_thumbnail_image_border));
        borderPaint.setAntiAlias(true);

        // leave one pixel of padding around the image for the border
        setPadding(1, 1, 1, 1);

    }

    @Override
    public void setImageResource(int resId) {
        if (mCurrentResource == resId) {
            // this resource is already set, no need to re-decode it.
            return;
        }

        Bitmap resourceBitmap = BitmapFactory.decodeResource(getResources(), resId);
        // A failed decode clears the image and does not record the id.
        if (resourceBitmap == null) {
            clearImageDrawable();
        }
        else {
            setImageBitmap(resourceBitmap);
            // Set after setImageBitmap, which resets the id to 0, so this order matters.
            mCurrentResource = resId;
        }

    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // A BitmapDrawable is unwrapped so its bitmap is cropped to a circle too; other drawables
        // are shown as given.
        if (drawable instanceof BitmapDrawable) {
            setImageBitmap(((BitmapDrawable) drawable).getBitmap());
        }
        else {
            mCurrentResource = 0;
            super.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mCurrentResource = 0;
        super.setImageDrawable(createDrawableForBitmap(bitmap));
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
        super.onDraw(canvas);
        if (drawBorder && getDrawable() != null) {
            // The radius uses only the width: width 100 and stroke 4 give radius 48, so the
            // stroke's outer edge sits at 50.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (getWidth() / 2f) - (mStrokeWidth / 2), borderPaint);
        }
    }

    @Override
    public Drawable createDrawableForBitmap(@NonNull Bitmap bitmap) {

        //RoundedBitmapDrawableFactory expects a square, so we'll crop our bitmap to a centered square first
        if (bitmap.getWidth() != bitmap.getHeight()) {
            // A 300x200 bitmap gives maxSize 200 and a crop starting at x 50, y 0, which keeps the
            // centered 200x200 square.
            int maxSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap,
                    (bitmap.getWidth() - maxSize) / 2,
                    (bitmap.getHeight() - maxSize) / 2,
                    maxSize,
                    maxSize);
        }

        final RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        drawable.setCircular(true);
        drawable.setAntiAlias(true);
        return drawable;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Builds a square of the bio image size filled with the color and sets it as a circular
        // background rather than a rectangle.
        int size = getResources().getDimensionPixelSize(R.dimen.player_bio_image_size);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);

        setBackground(createDrawableForBitmap(bitmap));
    }
}
