package elreno.module.fancam;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import elreno.view.SimpleAssetImageView;

/**
 * Overlay pages for the overlays bundled as drawables. A resource id of 0 is the "no overlay"
 * page, which stays empty.
 */
public class LocalFancamOverlayAdapter extends FancamOverlayAdapter {

    private final int[] mOverlays;
    private final SparseArray<View> mPages = new SparseArray<>();

    public LocalFancamOverlayAdapter(int[] overlays) {
        mOverlays = overlays;
    }

    @Override
    public int getCount() {
        return mOverlays.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleAssetImageView page = new SimpleAssetImageView(container.getContext());
        // The overlay is stretched over the square preview, the same way ImageProcessor draws it
        // over the photo.
        page.setScaleType(ImageView.ScaleType.FIT_XY);
        page.setTag(position);
        if (mOverlays[position] != 0) {
            page.setImageResource(mOverlays[position]);
        }
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mPages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mPages.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public View getView(int position) {
        return mPages.get(position);
    }
}
