/*
 * Extends the asset image view to paint, after the image, an optional gradient overlay and then an
 * optional stroked border. The border is either a full rectangle or just top and bottom lines,
 * chosen by a style constant. Style, color and width come from XML attributes, with resource
 * defaults, and can be changed later through setters. The border paint exists only while a
 * non-NONE style is set; onDraw returns before using it when the style is NONE.
 */
package elreno.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;

/**
 * A simple asset image view with an optional border and gradient layer.
 */
public class SimpleAssetImageView extends AbstractAssetImageView
{
    /**
     * Accepted border styles; setBorderStyle rejects any other integer with
     * IllegalArgumentException.
     */
    public static final int BORDER_STYLE_NONE = 0;
    public static final int BORDER_STYLE_ALL = 1;
    public static final int BORDER_STYLE_TOP_AND_BOTTOM = 2;

    private boolean mShowGradientLayer = false;
    private Drawable mGradientDrawable;
    private float mBorderWidth = 0;
    private int mBorderColor = 0xff;
    private int mBorderStyle;
    private Paint mPaint;

    public SimpleAssetImageView(Context context)
    {
        this(context, null);
    }//end constructor

    public SimpleAssetImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }//end constructor

    public SimpleAssetImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Attributes missing from XML fall back to the default color and size resources below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleAssetImageView, defStyle, 0);
        int borderStyle = a.getInt(R.styleable.SimpleAssetImageView_borderStyle,BORDER_STYLE_NONE);
        int borderColor = a.getColor(R.styleable.SimpleAssetImageView_borderColor, getDefaultBorderColor());
        int borderWidth = a.getDimensionPixelSize(R.styleable.SimpleAssetImageView_simpleBorderWidth, getDefaultBorderSize());
        a.recycle();

        // The style is applied first; its fill-in of a zero width or color is then replaced by the
        // explicit values set on the next two lines.
        setBorderStyle(borderStyle);
        setBorderColor(borderColor);
        setBorderWidth(borderWidth);
    }//end constructor

    private int getDefaultBorderColor()
    {
        return getResources().getColor(R.color.default_image_border);
    }//end method getDefaultBorderColor

    private int getDefaultBorderSize()
    {
        return getResources().getDimensionPixelSize(R.dimen.default_image_border);
    }//end method getDefaultBorderSize

    public void setBorderStyle(int borderStyle)
    {
        if (borderStyle != BORDER_STYLE_NONE && borderStyle != BORDER_STYLE_ALL && borderStyle != BORDER_STYLE_TOP_AND_BOTTOM)
        {
            throw new IllegalArgumentException("Invalid value for border style passed in");
        }
        mBorderStyle = borderStyle;
        if (borderStyle == BORDER_STYLE_NONE)
        {
            // Dropping the paint is safe because onDraw returns on BORDER_STYLE_NONE before
            // touching it.
            mPaint = null;
        }
        else
        {
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            // Switching to a visible style with a zero width or color would draw nothing, so
            // resource defaults are used in that case.
            if ( mBorderWidth == 0 ) setBorderWidth(getDefaultBorderSize());
            if ( mBorderColor == 0 ) setBorderColor(getDefaultBorderColor());
        }
    }//end method setBorderStyle

    public void setBorderWidth(float borderWidth)
    {
        mBorderWidth = borderWidth;
    }//end method setBorderWidth

    public void setBorderColor(int borderColor)
    {
        mBorderColor = borderColor;
    }//end method setBorderColor

    public void setBorderColorResource(int colorId)
    {
        mBorderColor = getResources().getColor(colorId);
    }//end method setBorderColorResource

    public void showGradientLayer(boolean show)
    {
        // The gradient is loaded once on first show and released on hide, so repeated shows reuse
        // the same drawable.
        mShowGradientLayer = show;
        if ( show )
        {
            if (mGradientDrawable == null)
            {
                mGradientDrawable = getResources().getDrawable(R.drawable.image_gradient);
            }
        }
        else {
            mGradientDrawable = null;
        }
    }//end method showGradientLayer

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        //if our bounds aren't defined, just don't do anything.
        int width = ( getWidth() == 0 ) ? getDesiredWidth() : getWidth();
        int height = (getHeight() == 0 ) ? getDesiredHeight() : getHeight();
        if ( width == 0 || height == 0 )
        {
            return;
        }
        // Drawn after super.onDraw, so the gradient covers the image and the border covers the
        // gradient.
        if ( mShowGradientLayer )
        {
            if ( mGradientDrawable != null )
            {
                mGradientDrawable.setBounds(0,0,width,height);
                mGradientDrawable.draw(canvas);
            }
        }
        if (mBorderStyle == BORDER_STYLE_NONE) return;
        mPaint.setColor(mBorderColor);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mBorderWidth);
        // A stroke is centred on its path, so insetting by half the width keeps it inside the
        // view. Example: width 4 gives inset 2, and the rectangle's stroke spans pixels 0 to 4 on
        // each side.
        float strokePosition = mBorderWidth / 2.0f;
        if (mBorderStyle == BORDER_STYLE_TOP_AND_BOTTOM)
        {
            canvas.drawLine(strokePosition,strokePosition,width -strokePosition,strokePosition,mPaint);
            canvas.drawLine(strokePosition,height - strokePosition ,width-strokePosition, height - strokePosition,mPaint);
        }
        else
        {
            canvas.drawRect(strokePosition, strokePosition, width - strokePosition, height - strokePosition, mPaint);
        }
    }//end method onDraw
}//end View SimpleAssetImageView
