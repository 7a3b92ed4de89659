/*
 * Shows a horizontal pager of banner images, one page per ClickableImageDescriptor, and reports
 * taps and sponsor views to Firebase Analytics. Each page's image view is built the first time its
 * position is instantiated and cached in holders, so later instantiations of that position reuse
 * the same view and only swap in the current descriptor. A tap runs the descriptor's navigation
 * and then sends analytics events. A sponsor view event is sent either when an image finishes
 * loading while its view is visible, or when the host calls setVisiblePage for a page whose image
 * has already loaded.
 */
package elreno.view.described.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.ClickableImageDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewType;

import java.util.List;
import java.util.Map;

import elreno.domain.ElrenoGACategory;
import elreno.java8.ElrenoCollectors;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.images.ElrenoImageLoadingListener;
import elreno.util.ViewDescriptorUtils;
import elreno.view.AbstractAssetImageView;
import elreno.view.SimpleAssetImageView;

public class BannerCardImagesAdapter extends PagerAdapter {
    private Context context;
    private List<ClickableImageDescriptor> mImagesList;
    /**
     * One slot per list position, null until that position is first instantiated; destroyItem does
     * not clear it, so a page's view outlives its removal from the pager.
     */
    private BannerCardViewHolder[] holders;

    /**
     * Covers pages whose image loaded while off screen, when the load listener skipped reporting;
     * an unbuilt page or one still loading sends nothing. The cast holds because instantiateItem
     * only stores AbstractAssetImageView instances as item views.
     */
    public void setVisiblePage(int position){
        BannerCardViewHolder holder = holders[position];
        if(holder!=null && ((AbstractAssetImageView)holder.itemView).hasResult()) {
            reportImageViewed(holder.getImage());
        }
    }

    /**
     * RecyclerView.ViewHolder serves here only as a pairing of a cached view with the descriptor
     * it currently shows.
     */
    private class BannerCardViewHolder extends RecyclerView.ViewHolder {
        private ClickableImageDescriptor image;

        public BannerCardViewHolder(View itemView, ClickableImageDescriptor image) {
            super(itemView);
            this.image = image;
        }

        public ClickableImageDescriptor getImage() {
            return image;
        }

        /**
         * Called when a cached view is reused, so setVisiblePage reports the descriptor now shown
         * rather than the one the view was built for.
         */
        public void setImage(ClickableImageDescriptor image) {
            this.image = image;
        }
    }

    public BannerCardImagesAdapter(Context context, List<ClickableImageDescriptor> mImagesList) {
        this.context = context;
        this.mImagesList = mImagesList;
        // Sized once from the list, so positions index both the list and the cache in step.
        holders = new BannerCardViewHolder[mImagesList.size()];
    }

    @Override
    public int getCount() {
        return mImagesList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ClickableImageDescriptor image = mImagesList.get(position);

        AbstractAssetImageView aiv;
        BannerCardViewHolder holder =  holders[position];

        // First visit builds a full-size, center-cropped view; a later visit reuses the cached
        // view.
        if(holder==null){
            aiv = new SimpleAssetImageView(context);
            aiv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            aiv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holders[position] = new BannerCardViewHolder(aiv, image);
        }
        else {
            aiv = (AbstractAssetImageView) holder.itemView;
            holder.setImage(image);
        }

        // An external URL wins over a bundled asset; with neither, no load call is made.
        if(!TextUtils.isEmpty(image.imageUrl)) {
            aiv.loadExternalAsset(image.imageUrl);
        }
        else if(image.image!=null) {
            aiv.loadAsset(image.image);
        }
        // A new listener is attached on each instantiation so it captures the descriptor for this
        // position.
        aiv.setImageLoadingListener(getImageLoadingListener(image));
        aiv.setRetainImage(true);
        // A reused view was removed from the container by destroyItem, so it is added back here.
        container.addView(aiv);

        if(ViewDescriptorUtils.isValidNavigation(image.link)){
            final View.OnClickListener onClickListener = ViewDescriptorUtils.generateNavigation(aiv.getContext(), image.link);
            aiv.setOnClickListener(v -> clickWithAnalytics(image, onClickListener, v));
        }
        else {
            // Clears any click handler left from an earlier descriptor on a reused view.
            aiv.setOnClickListener(null);
        }

        return aiv;
    }

    /**
     * Navigation runs first, then a tap event carrying link.navigationValue. When sponsor metadata
     * is present, a sponsor-click event follows with the metadata copied entry by entry into a
     * Bundle.
     */
    private void clickWithAnalytics(ClickableImageDescriptor image, View.OnClickListener onClickListener, View v) {
        Context context = v.getContext();
        onClickListener.onClick(v);
        FirebaseAnalyticsManager instance = FirebaseAnalyticsManager.getInstance(context);
        instance.sendGAEvent(context, R.string.ga_image_widget_tap, ElrenoGACategory.EVENT, image.link.navigationValue);
        if(image.sponsorAssetMetadata != null && !image.sponsorAssetMetadata.isEmpty()) {
            Bundle bundle = image.sponsorAssetMetadata.entrySet().stream()
                    .collect(ElrenoCollectors.ofBundle(Map.Entry::getKey, Map.Entry::getValue));
            instance.sendDescriptorFirebaseEvent(context.getString(R.string.firebase_click_sponsor_asset),
                    ViewType.IMAGE_WIDGET, bundle);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the cached holder stays, so the next instantiateItem for this
        // position reuses it.
        if(object instanceof View) {
            container.removeView((View)object);
        }
    }

    private ElrenoImageLoadingListener getImageLoadingListener(ClickableImageDescriptor image) {
        return new ElrenoImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A page that finishes loading while not visible is reported later through
                // setVisiblePage instead.
                if (ViewDescriptorUtils.isViewVisible(view)) {
                    reportImageViewed(image);
                }
            }
        };
    }

    private void reportImageViewed(ClickableImageDescriptor image) {
        // Descriptors without sponsor metadata produce no view event.
        if(image.sponsorAssetMetadata != null && !image.sponsorAssetMetadata.isEmpty()) {
            FirebaseAnalyticsManager.getInstance(context).sendDescriptorFirebaseEvent(context,
                    R.string.firebase_view_sponsor_asset, ViewType.IMAGE_WIDGET, image.sponsorAssetMetadata);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself as the page key, so identity comparison matches
        // a page to its view.
        return view == o;
    }
}
