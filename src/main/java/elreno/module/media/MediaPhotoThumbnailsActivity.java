/*
 * Reads the photo list and gallery title from the extras, then shows the photos in a three-column
 * grid of square cells, each loading its photo's asset id. Tapping a cell opens the viewer with
 * the whole list and the tapped index, so the viewer can page through all of the photos.
 * parseExtras runs before onCreate, so the list and title are ready when the grid and action bar
 * are set up.
 */
package elreno.module.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.fan360.Photo;
import com.melrera.elreno.core.R;

import java.util.ArrayList;

import elreno.module.ElrenoActivity;
import elreno.view.SimpleAssetImageView;

/**
 * Grid of the thumbnails of a gallery. A thumbnail opens that photo in MediaPhotoViewActivity.
 * Up leaves the gallery: result code 100 also closes the MediaPhotoViewActivity that opened this
 * screen.
 */
public class MediaPhotoThumbnailsActivity extends ElrenoActivity {

    /**
     * The only result this screen sets, and only when Up is pressed.
     */
    public static final int RESULT_CLOSE_GALLERY = 100;
    /**
     * Both the number of grid columns and the divisor of the cell size: a grid 1080 px wide gets
     * cells 360 px tall.
     */
    private static final int SPAN_COUNT = 3;

    private ArrayList<Photo> mPhotos;
    private String mTitle;

    @Override
    public int getContentResourceID() {
        return R.layout.media_photo_thumbnails_activity;
    }

    @Override
    public void parseExtras(Bundle bundle) {
        super.parseExtras(bundle);

        if (bundle != null) {
            // MediaPhotoViewActivity passes these under "photos" and "title", not its own
            // "galleryTitle".
            mPhotos = bundle.getParcelableArrayList("photos");
            mTitle = bundle.getString("title");
        }
        // A missing bundle or "photos" extra leaves an empty list, so getItemCount returns 0 and
        // the grid shows nothing instead of failing on null.
        if (mPhotos == null) {
            mPhotos = new ArrayList<>();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a title the action bar keeps its default title.
        if (getSupportActionBar() != null && mTitle != null) {
            getSupportActionBar().setTitle(mTitle);
        }

        RecyclerView grid = findViewById(R.id.thumbnailGrid);
        grid.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        grid.setAdapter(new ThumbnailAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The result is set before finish so the opener receives code 100 when this screen
            // closes.
            setResult(RESULT_CLOSE_GALLERY);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The viewer gets the full list and the tapped index, not a single photo, so it can page to
     * its neighbours.
     */
    private void showPhoto(int index) {
        // Up is hidden in the opened viewer, so it cannot open another thumbnails screen on top.
        Intent intent = new Intent(this, MediaPhotoViewActivity.class)
                .putParcelableArrayListExtra(MediaPhotoViewActivity.PHOTO_CONTENTS, mPhotos)
                .putExtra(MediaPhotoViewActivity.CURRENT_INDEX, index)
                .putExtra(MediaPhotoViewActivity.GALLERY_TITLE, mTitle)
                .putExtra(MediaPhotoViewActivity.HIDE_UP, true);
        startActivity(intent);
    }

    private class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailHolder> {

        @NonNull
        @Override
        public ThumbnailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            SimpleAssetImageView thumbnail = new SimpleAssetImageView(parent.getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Square cells: each column takes an equal share of the grid's width.
            int size = parent.getMeasuredWidth() / SPAN_COUNT;
            thumbnail.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            return new ThumbnailHolder(thumbnail);
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbnailHolder holder, int position) {
            holder.mThumbnail.loadAsset(mPhotos.get(position).getId());
            // The position is read from the holder at tap time rather than captured at bind time,
            // so a rebound holder opens the photo it shows now.
            holder.mThumbnail.setOnClickListener(view -> showPhoto(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return mPhotos.size();
        }
    }

    /**
     * Keeps the image view typed, so binding needs no cast of itemView.
     */
    private static class ThumbnailHolder extends RecyclerView.ViewHolder {
        private final SimpleAssetImageView mThumbnail;

        ThumbnailHolder(SimpleAssetImageView thumbnail) {
            super(thumbnail);
            mThumbnail = thumbnail;
        }
    }
}
