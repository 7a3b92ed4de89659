/*
 * Shows images as circles by wrapping every bitmap it is given in a CircleDrawable, then draws a
 * white stroked circle over the result. The border radius follows half the view width unless
 * setRadius fixes it. Border color and width setters are redirected to a dedicated paint, and a
 * background color is turned into a filled bitmap, so it is also drawn as a circle.
 */
package elreno.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;

@Deprecated
public class SimpleCircleAssetImageView extends SimpleAssetImageView
{
    private Paint borderPaint;
    private float mStrokeWidth;
    private int mRadius;
    private boolean mNaturalRadius;

    public SimpleCircleAssetImageView(Context context)
    {
        this(context,null);
    }

    public SimpleCircleAssetImageView(Context context, AttributeSet attrs)
    {
        this(context,attrs,0);
    }

    public SimpleCircleAssetImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Clears the skip-drawing flag so onDraw always runs and the border circle is painted.
        setWillNotDraw(false);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xffffffff);
        setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.asset_image_view_thumbnail_image_border));
        borderPaint.setAntiAlias(true);
        mNaturalRadius=true;
        setPadding(0, 0, 0, 0);
    }

    @Override
    public void setImageResource(int resId)
    {
        // Decoding to a bitmap routes the resource through setImageBitmap and the circle wrapping;
        // if it cannot be decoded, the image is cleared.
        Bitmap b = BitmapFactory.decodeResource(getResources(),resId);
        if ( b!= null )
        {
            setImageBitmap(b);
        }
        else
        {
            clearImageDrawable();
        }
    }


    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        super.setImageDrawable(new CircleDrawable(getResources(),bitmap));
    }//end method setImageBitmap


    @Override
    public void setImageDrawable(Drawable drawable)
    {

        // Only BitmapDrawables are wrapped; an existing CircleDrawable is not wrapped again, and
        // any other drawable type is passed through unchanged.
        if ( drawable != null && !(drawable instanceof CircleDrawable) && drawable instanceof BitmapDrawable )
        {
            drawable = new CircleDrawable(getResources(),((BitmapDrawable)drawable).getBitmap());
        }
        super.setImageDrawable(drawable);
    }//end method setImageDrawable

    @Override
    public void setBackground(Drawable background)
    {
        if ( background != null && !(background instanceof CircleDrawable) && background instanceof BitmapDrawable )
        {
            background = new CircleDrawable(getResources(),((BitmapDrawable) background).getBitmap());
        }
        super.setBackground(background);
    }//end method setBackground


    @Override
    public void setBorderColor(int stroke)
    {
        // The superclass constructor calls this before this class's fields are initialized, so
        // borderPaint is still null then; the check makes those early calls no-ops.
        if ( borderPaint != null )
        {
            borderPaint.setColor(stroke);
        }
    }

    @Override
    public void setBorderWidth(float borderWidth)
    {
        if ( borderPaint != null )
        {
            // Also updates mStrokeWidth, so the radius inset in onDraw uses this width.
            borderPaint.setStrokeWidth(borderWidth);
            mStrokeWidth = borderWidth;
        }
    }

    public void setStrokeWidth(float width)
    {
        if ( borderPaint != null )
        {
            borderPaint.setStrokeWidth(width);
            mStrokeWidth = width;
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // In natural mode the radius is half the width: width 101 gives 50 through integer
        // division.
        if(mNaturalRadius)mRadius = ((int) Math.floor(getWidth() / 2));
        super.onDraw(canvas);
        // Subtracting half the stroke keeps the border inside the radius. Example: radius 50 and
        // stroke 4 give a path radius of 48, with an outer edge at 50.
        canvas.drawCircle( getWidth() / 2, getHeight() / 2, mRadius - (mStrokeWidth / 2), borderPaint);
    }

    public void setRadius(int radius)
    {
        // A fixed radius turns off the width-based radius in onDraw for the rest of this view's
        // life.
        mNaturalRadius=false;
		mRadius=radius;
    }
    @Override
    public Drawable createDrawableForBitmap(Bitmap bitmap)
    {
        return new CircleDrawable(this.getResources(),bitmap);
    }

    /**
     * Instead of setting a color, sets the background to a bitmap of appropriate size filled with the color.
     * @param color the background color
     */
    @Override
    public void setBackgroundColor(int color)
    {
        int size = getResources().getDimensionPixelSize(R.dimen.person_hero_player_image_size);
        // The bitmap has no alpha channel; because it is a BitmapDrawable, setBackground wraps it
        // in a CircleDrawable.
        Bitmap bmp = Bitmap.createBitmap(size,size, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(color);
        BitmapDrawable backgroundColor = new BitmapDrawable(bmp);
        setBackground(backgroundColor);
    }

}
