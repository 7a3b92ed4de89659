/*
 * Shows the gallery photos in a ViewPager whose pages are image views that load each photo's asset
 * id. The host sets the list with setPhotos and the starting page with setCurrentIndex, and reads
 * the shown page back with getCurrentPosition. The fragment only contributes the delete menu item;
 * the host handles the selection.
 */
package elreno.module.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melrera.fan360.Photo;
import com.melrera.elreno.core.R;

import java.util.ArrayList;
import java.util.List;

import elreno.module.BaseModuleFragment;
import elreno.view.SimpleAssetImageView;

/**
 * Pages through the photos of a gallery full screen. It adds the delete item to the menu; the
 * host activity handles it.
 */
public class MediaPhotoViewFragment extends BaseModuleFragment {

    private final List<Photo> mPhotos = new ArrayList<>();
    private ViewPager mViewPager;
    private PhotoPagerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked and the delete item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_photo_view_fragment, container, false);
        mViewPager = view.findViewById(R.id.photoViewPager);
        mAdapter = new PhotoPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.media_photo_view, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The list is copied, so the caller may change its own list afterwards and set it again.
     */
    public void setPhotos(ArrayList<Photo> photos) {
        mPhotos.clear();
        mPhotos.addAll(photos);
        // Before onCreateView there is no adapter yet; the stored list is read when onCreateView
        // creates it.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setCurrentIndex(int index) {
        // Before the view exists there is no pager, so the index is ignored; hosts must call this
        // after onCreateView.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index, false);
        }
    }

    public int getCurrentPosition() {
        // Without a view this reports the first page.
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            SimpleAssetImageView page = new SimpleAssetImageView(container.getContext());
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.loadAsset(mPhotos.get(position).getId());
            // Each page fills the pager, and FIT_CENTER keeps the whole photo visible inside it.
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Undoes the addView done in instantiateItem, so pages that scroll out of range leave
            // the container.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The object returned by instantiateItem is the page view itself, so identity is
            // enough to match them.
            return view == object;
        }

        /**
         * Pages are rebuilt on every change, so a deleted or restored photo never leaves a page
         * showing the wrong image.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
