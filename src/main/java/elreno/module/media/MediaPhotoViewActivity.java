/*
 * Shows photos passed in through the extras, one at a time in MediaPhotoViewFragment, with delete
 * and undo. When more than one photo remains, delete removes the photo from the local list at once
 * and shows an undo bar. The server delete runs only after the bar is dismissed without undo.
 * Deleting the only photo instead asks to remove the whole gallery and calls the server as soon as
 * the user confirms. The delete handler and the two undo-bar listeners share mLastDeletedPhoto,
 * mLastDeletedIndex and mUndo. Each change to the list is reported to the caller with result code
 * 20 and a gallery update intent. The up button opens the thumbnails activity, and its
 * close-gallery result finishes this activity too.
 */
package elreno.module.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.melrera.fan360.Photo;
import com.melrera.elreno.core.R;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import elreno.manager.AuthenticationManager;
import elreno.module.ElrenoActivity;
import elreno.module.main.ElrenoLogger;
import elreno.service.retrofit.RetrofitAssetService;
import elreno.service.retrofit.callback.ElrenoRetrofitErrorCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.view.UndoBar;

public class MediaPhotoViewActivity extends ElrenoActivity {

    @Override
    public String getGAScreenName() {
        return getString(R.string.ga_screen_photo);
    }

    /**
     * Extra keys. The up handler sends the list to the thumbnails screen under the literal
     * "photos", which equals PHOTO_CONTENTS, and the title under "title".
     */
    public static final String PHOTO_CONTENTS = "photos",
            CURRENT_INDEX = "mCurrentIndex",
            GALLERY_TITLE = "galleryTitle",
            HIDE_UP = "hideUp";
    /**
     * Delete, undo and the failure restore all change this list in place, and the fragment is
     * given the list again after each change.
     */
    private ArrayList<Photo> mPhotos;
    private int mCurrentIndex = 0;
    private MediaPhotoViewFragment mPhotoViewFragment;
    private String mGalleryTitle;
    private boolean mHideUp;
    // Given that only one photo can be deleted at a time
    // using the undo button, it is a safe assumption that
    // only two things are necessary for the undo to operate.
    private int mLastDeletedIndex;
    private Photo mLastDeletedPhoto;
    /**
     * Set to true by an undo click and read by the dismiss listener, which resets it to false.
     */
    private boolean mUndo;

    @Override
    public int getContentResourceID() {
        return R.layout.media_photo_view_home;
    }

    @Override
    public void parseExtras(Bundle bundle) {
        super.parseExtras(bundle);

        if(bundle!=null) {
            // The fields are read only if at least one key is present; missing ones get null, 0 or
            // false.
            if (bundle.containsKey(PHOTO_CONTENTS)
                    || bundle.containsKey(CURRENT_INDEX)
                    || bundle.containsKey(GALLERY_TITLE)
                    || bundle.containsKey(HIDE_UP)) {

                mPhotos = bundle
                        .getParcelableArrayList(PHOTO_CONTENTS);

                mCurrentIndex = bundle.getInt(CURRENT_INDEX, 0);
                mGalleryTitle = bundle.getString(GALLERY_TITLE);
                mHideUp = bundle.getBoolean(HIDE_UP, false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        withTransparentToolbar(null, false);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Hides the up arrow when the caller asked for it, which also turns off the thumbnails
        // shortcut.
        if(mHideUp && getSupportActionBar()!=null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The fragment is looked up after the layout exists. A null or empty list is not passed to
        // it, but the start index always is.
        mPhotoViewFragment = (MediaPhotoViewFragment) getSupportFragmentManager().findFragmentById(R.id.mediaPhotoViewFragment);
        if (mPhotos != null && mPhotos.size() > 0)
            mPhotoViewFragment.setPhotos(mPhotos);

        mPhotoViewFragment.setCurrentIndex(mCurrentIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // Launch into the thumbnails instead of just finishing.
            Intent toThumbs = new Intent(this, MediaPhotoThumbnailsActivity.class).putExtra("photos", mPhotos)
                    .putExtra("title", mGalleryTitle);
            // Request code 0; the result is handled in onActivityResult.
            startActivityForResult(toThumbs, 0);
            return true;
        } else if (id == R.id.actionDelete && mPhotoViewFragment != null) {
            mUndo = false;
            if (mPhotos != null && !mPhotos.isEmpty()) {
                // The index comes from the fragment's visible page, not mCurrentIndex, because the
                // user may have swiped since launch.
                int currentIndex = mPhotoViewFragment.getCurrentPosition();
                Photo currentPhoto = mPhotos.get(currentIndex);
                // Removing the only photo would empty the gallery, so that case takes the
                // confirm-dialog path with no undo.
                if(mPhotos.size() == 1)
                    showGalleryDeleteDialog(currentPhoto, currentIndex);
                else{
                    // Once the undo bar dismisses, the photo
                    // will actually be deleted from the backend.
                    Photo photoToDelete = mPhotos.remove(currentIndex);
                    UndoBar.makeBar(this, mUndoClicked, mUndoDismissed, R.string.my_events_photo_deleted);
                    mPhotoViewFragment.setPhotos(mPhotos);
                    // Keeps the shown index in range. Removing index 4 of 5 photos leaves 4, so
                    // the view moves to index 3; otherwise the next photo moves into the same
                    // index.
                    mPhotoViewFragment.setCurrentIndex(currentIndex == mPhotos.size() ? currentIndex - 1 : currentIndex);
                    setResult(20, MediaUtil.generateGalleryUpdateIntent(mPhotos));
                    // Recorded for the undo and dismiss listeners, which act on this photo later.
                    mLastDeletedPhoto = photoToDelete;
                    mLastDeletedIndex = currentIndex;
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The only scenario in which deleting a photo will make an entire gallery
     * disappear.
     *
     * @param photoToDelete
     * @param indexOfPhoto
     */
    private void showGalleryDeleteDialog(Photo photoToDelete, int indexOfPhoto) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.media_photos_delete_title);
        builder.setMessage(R.string.media_photos_delete_gallery_text);
        builder.setNegativeButton(R.string.dialog_negative_cancel, null);
        builder.setPositiveButton(R.string.dialog_positive_ok, (dialog, which) -> {
            // Any visible undo bar is cleared before the last-deleted fields are overwritten for
            // the gallery delete.
            UndoBar.cancel(MediaPhotoViewActivity.this);
            mLastDeletedPhoto = photoToDelete;
            mLastDeletedIndex = indexOfPhoto;
            // A photo that is not deletable makes OK do nothing: the dialog closes and the list is
            // unchanged.
            if (mLastDeletedPhoto.isDeletable()) {
                AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
                if (authenticationManager != null) {
                    RetrofitAssetService service = RetrofitFan360ServiceProvider
                            .getRetrofitServiceForClass(MediaPhotoViewActivity.this, RetrofitAssetService.class);
                    service.deleteFancamImage(authenticationManager.getAuthenticatedCustomerId(MediaPhotoViewActivity.this), mLastDeletedPhoto.getId())
                            .enqueue(new ElrenoRetrofitErrorCallback<ResponseBody>(MediaPhotoViewActivity.this) {
                                @Override
                                protected void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    // Passes a null list because the gallery no longer exists,
                                    // then closes the viewer.
                                    setResult(20, MediaUtil.generateGalleryUpdateIntent(null));
                                    finish();
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    // The photo was never removed locally on this path, so a
                                    // failure only needs the error message.
                                    ElrenoLogger.showGenericError(MediaPhotoViewActivity.this, t);
                                }
                            });
                }
            }
        });

        builder.show();
    }

    // Show the undo bar if the photo deletion was not due to a
    // deletion of a complete gallery.
    // The undo bar also serves as an escape hatch for photos if there was an
    // accident in deletion.
    private UndoBar.OnUndoClickedListener mUndoClicked = new UndoBar.OnUndoClickedListener() {
        @Override
        public void onUndoClicked() {
            mUndo = true;
            // Puts the photo back at its old index. For example, deleting index 2 of 5 leaves 4
            // photos, and adding at 2 restores the original order of 5.
            mPhotos.add(mLastDeletedIndex, mLastDeletedPhoto);
            mPhotoViewFragment.setPhotos(mPhotos);
            mPhotoViewFragment.setCurrentIndex(
                    mLastDeletedIndex == mPhotos.size() ? mLastDeletedIndex - 1 : mLastDeletedIndex);
            setResult(20, MediaUtil.generateGalleryUpdateIntent(mPhotos));
        }
    };
    private UndoBar.OnUndoBarDismissedListener mUndoDismissed = new UndoBar.OnUndoBarDismissedListener(){
        @Override
        public void onUndoBarDismissed() {
            // The server is called only if the user did not press undo and the photo is deletable.
            // A photo that is not deletable stays removed from the local list only.
            if (!mUndo && mLastDeletedPhoto.isDeletable()) {
                AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
                if (authenticationManager != null) {
                    RetrofitAssetService service = RetrofitFan360ServiceProvider
                            .getRetrofitServiceForClass(MediaPhotoViewActivity.this, RetrofitAssetService.class);
                    // These finals keep this request's photo and index, so the failure handler
                    // restores the right photo even if another delete overwrites the fields first.
                    final Photo deletedPhoto = mLastDeletedPhoto;
                    final int deletedIndex = mLastDeletedIndex;
                    service.deleteFancamImage(authenticationManager.getAuthenticatedCustomerId(getBaseContext()), deletedPhoto.getId())
                            .enqueue(new ElrenoRetrofitErrorCallback<ResponseBody>(MediaPhotoViewActivity.this) {
                                @Override
                                protected void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {}
                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    // If the server delete fails, this request's photo is put back
                                    // locally. This keeps the shown list matching the server.
                                    int restoreIndex = Math.min(deletedIndex, mPhotos.size());
                                    mPhotos.add(restoreIndex, deletedPhoto);
                                    mPhotoViewFragment.setPhotos(mPhotos);
                                    mPhotoViewFragment.setCurrentIndex(restoreIndex);
                                    setResult(20, MediaUtil.generateGalleryUpdateIntent(mPhotos));
                                    ElrenoLogger.showGenericError(MediaPhotoViewActivity.this, t);
                                }
                            });
                }
            }
            // Reset so the next deletion's dismissal is not taken as undone.
            mUndo = false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Escape hatch from the MediaPhotoThumbnailsActivity.
        // This result code is sent back by the thumbnails activity to exit.
        if (resultCode == MediaPhotoThumbnailsActivity.RESULT_CLOSE_GALLERY)  {
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
