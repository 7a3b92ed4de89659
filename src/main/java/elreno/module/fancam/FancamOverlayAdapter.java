/*
 * Base pager adapter for overlay images whose pages are SimpleAssetImageView views. Pages are
 * matched to their page objects by tag, and a helper reads the bitmap shown on a page. Subclasses
 * supply the page views through getView.
 */
package elreno.module.fancam;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import elreno.view.SimpleAssetImageView;

public abstract class FancamOverlayAdapter extends PagerAdapter {

    @Override
    public boolean isViewFromObject(View visibleFrame, Object pageObject) {
        // A page matches only when both are SimpleAssetImageView views with non-null, equal tags;
        // being the same object is not enough.
        if (visibleFrame != null && visibleFrame instanceof SimpleAssetImageView && visibleFrame.getTag() != null
                && pageObject != null
                && pageObject instanceof SimpleAssetImageView) {

            SimpleAssetImageView obj = (SimpleAssetImageView) pageObject;
            return obj.getTag() != null && visibleFrame.getTag().equals(obj.getTag());

        }

        return false;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null && object instanceof View) {
            container.removeView((View) object);
        }
    }

    public abstract View getView(int position);

    public final Bitmap getBitmap(int position) {
        View view = getView(position);

        if (view != null && view instanceof SimpleAssetImageView) {
            Drawable image = ((SimpleAssetImageView) view).getDrawable();

            if (image instanceof TransitionDrawable) {
                // During a cross-fade the image being faded in is layer 1, so its bitmap is the
                // one returned.
                image = ((TransitionDrawable) image).getDrawable(1);
            }

            if (image instanceof BitmapDrawable) {
                return ((BitmapDrawable) image).getBitmap();
            }
        }

        return null;
    }
}
