package elreno.module.fancam;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melrera.elreno.fan360.fancam.FanCamOverlay;

import java.util.List;

import elreno.view.SimpleAssetImageView;

/**
 * Overlay pages for the overlays the server lists for the organization. Each page loads the
 * overlay's image asset.
 */
public class ServerFancamOverlayAdapter extends FancamOverlayAdapter {

    private final List<FanCamOverlay> mOverlays;
    private final SparseArray<View> mPages = new SparseArray<>();

    public ServerFancamOverlayAdapter(List<FanCamOverlay> overlays) {
        mOverlays = overlays;
    }

    public FanCamOverlay getItem(int position) {
        if (position < 0 || position >= mOverlays.size()) {
            return null;
        }
        return mOverlays.get(position);
    }

    @Override
    public int getCount() {
        return mOverlays.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleAssetImageView page = new SimpleAssetImageView(container.getContext());
        // The overlay is stretched over the square preview, the same way ImageProcessor draws it
        // over the photo.
        page.setScaleType(ImageView.ScaleType.FIT_XY);
        page.setTag(position);
        page.loadAsset(mOverlays.get(position).id);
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
