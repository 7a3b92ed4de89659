/*
 * Base for action bar observers that prepare a mutable background drawable and recolor the
 * home-as-up indicator so it stays readable against the bar. The two-argument constructor flattens
 * the bar and loads the configured background and full elevation. It then resolves the theme's up
 * indicator and colorControlNormal color and works out a translate color. That color is the
 * original when contrast reaches MIN_CONTRAST, otherwise white or else black at the lowest alpha
 * that reaches it. Subclasses read these values through the getters and tint the icon with
 * setUpIconColor. The one-argument constructor sets none of the fields, so drawables stay null and
 * colors and elevation stay 0.
 */
package elreno.module.main.view;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.melrera.elreno.core.R;

import elreno.OS;
import elreno.ElrenoConfig;

public abstract class ColorAwareActionBarObserver extends BaseScrollActionBarObserver {
    /**
     * Contrast ratio threshold passed to ColorUtils when testing and adjusting the up icon color.
     */
    public static final float MIN_CONTRAST = 2.5f;

    private Drawable mDrawable;
    private Drawable mUpDrawable;
    /**
     * Pixel size of half_view_margin, exposed for subclasses to apply once the bar should look
     * raised.
     */
    private int mFullActionBarElevation;
    private int mUpOriginalColor;
    /**
     * Color the up icon should take for readability on the bar background; 0 if the constructor
     * returned early.
     */
    private int mUpTranslateColor;

    public ColorAwareActionBarObserver(ActionBar actionBar) {
        super(actionBar);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public ColorAwareActionBarObserver(ActionBar actionBar, boolean hasHeaderImage) {
        super(actionBar, hasHeaderImage);

        // The bar begins with no elevation; subclasses can read getFullActionBarElevation to raise
        // it later.
        actionBar.setElevation(0); //Start out flat

        if (actionBar.getThemedContext() != null) {
            Resources resources = actionBar.getThemedContext().getResources();

                mDrawable = resources.getDrawable(ElrenoConfig.actionBarBackground(actionBar.getThemedContext()));
                mFullActionBarElevation = resources.getDimensionPixelSize(R.dimen.half_view_margin);

            Resources.Theme theme = actionBar.getThemedContext().getTheme();
            if (OS.hasLollipopLevel21()) {
                mDrawable = resources.getDrawable(ElrenoConfig.actionBarBackground(actionBar.getThemedContext()), theme);
            } else {
                mDrawable = resources.getDrawable(ElrenoConfig.actionBarBackground(actionBar.getThemedContext()));
            }

            // mutate gives this drawable its own state, so later changes to it do not affect other
            // drawables loaded from the same resource.
            mDrawable = mDrawable.mutate();

            TypedValue typedValue = new TypedValue();

            // If the theme has no homeAsUpIndicator, both up colors stay 0 and the indicator is
            // not replaced.
            if (theme.resolveAttribute(R.attr.homeAsUpIndicator, typedValue, true)) {
                if (OS.hasLollipopLevel21()) {
                    mUpDrawable = resources.getDrawable(typedValue.resourceId, theme);
                } else {
                    mUpDrawable = ContextCompat.getDrawable(actionBar.getThemedContext(), typedValue.resourceId);
                }

                int upColor = 0;

                // upColor remains 0 when colorControlNormal cannot be resolved.
                if (theme.resolveAttribute(R.attr.colorControlNormal, typedValue, true)) {
                    if (OS.hasMarshmallowLevel23()) {
                        upColor = actionBar.getThemedContext().getResources().getColor(typedValue.resourceId, theme);
                    } else {
                        upColor = actionBar.getThemedContext().getResources().getColor(typedValue.resourceId);
                        mUpDrawable.setColorFilter(upColor, PorterDuff.Mode.SRC_IN);
                    }
                }

                this.mUpOriginalColor = upColor;

                int actionBackgroundColor = 0;

                if (mDrawable != null && mDrawable instanceof ColorDrawable) {
                    // Alpha is forced to opaque because ColorUtils.calculateContrast rejects a
                    // translucent background.
                    actionBackgroundColor = ColorUtils.setAlphaComponent(((ColorDrawable) mDrawable).getColor(), 0xFF);
                } else if (mDrawable != null && mDrawable instanceof BitmapDrawable) {
                    actionBackgroundColor = getDominantColor(((BitmapDrawable) mDrawable).getBitmap());
                } else {
                    // Any other drawable type ends the constructor here, leaving mUpTranslateColor
                    // at 0 and the up indicator unchanged.
                    return;
                }

                if (ColorUtils.calculateContrast(upColor, actionBackgroundColor) < MIN_CONTRAST) {
                    int white = ColorUtils.setAlphaComponent(Color.WHITE, 0xFF);
                    // calculateMinimumAlpha returns -1 when even fully opaque white cannot reach
                    // the ratio, for example on a white bar; black is then used at its own minimum
                    // alpha.
                    int minWhite = ColorUtils.calculateMinimumAlpha(white, actionBackgroundColor, MIN_CONTRAST);
                    if (minWhite == -1) {
                        int black = ColorUtils.setAlphaComponent(Color.BLACK, 0xFF);
                        int minBlack = ColorUtils.calculateMinimumAlpha(black, actionBackgroundColor, MIN_CONTRAST);
                        this.mUpTranslateColor = ColorUtils.setAlphaComponent(black, minBlack);
                    } else {
                        this.mUpTranslateColor = ColorUtils.setAlphaComponent(white, minWhite);
                    }
                } else {
                    // The current color already meets the threshold, so no change is needed.
                    mUpTranslateColor = mUpOriginalColor;
                }

                actionBar.setHomeAsUpIndicator(mUpDrawable);

            }
        }
    }

    /**
     * A filtered scale down to 1x1 blends every pixel into one, giving an approximate average
     * color; the temporary bitmap is recycled after its pixel is read.
     */
    public static int getDominantColor(Bitmap bitmap) {
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        final int color = newBitmap.getPixel(0, 0);
        newBitmap.recycle();
        return color;
    }

    public int getUpOriginalColor() {
        return mUpOriginalColor;
    }

    public int getUpTranslateColor() {
        return mUpTranslateColor;
    }

    public int getFullActionBarElevation() {
        return mFullActionBarElevation;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    /**
     * SRC_IN keeps the icon's shape and replaces its color; this does nothing when no up indicator
     * was resolved.
     */
    protected void setUpIconColor(int color) {
        if (mUpDrawable != null) {
            mUpDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
