/*
 * Tests deleting a photo in MediaPhotoViewActivity with undo. Photos are uploaded as assets
 * through the asset service and built into Photo objects, and the activity is started directly on
 * the middle one. The test first deletes and undoes, then deletes and lets the bar go. After each
 * step it checks the asset's HTTP status at the backend and the photo list handed back in the
 * result intent. mAssets must be set before uploadPhoto or statusAtBackend is called.
 */
package elreno.module.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.melrera.elreno.core.R;
import com.melrera.fan360.Photo;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elreno.service.retrofit.RetrofitAssetService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MediaPhotoViewActivityTest {

    private RetrofitAssetService mAssets;

    private Photo uploadPhoto() throws IOException {
        // A three-byte JPEG body is enough to create an asset; its id comes from the response
        // body.
        String id = mAssets.createAsset(RequestBody.create(MediaType.get("image/jpeg"), new byte[]{1, 2, 3})).execute().body().id;
        Parcel parcel = Parcel.obtain();
        parcel.writeString(id);
        parcel.writeByte((byte) 1);
        // setDataPosition(0) rewinds the parcel so createFromParcel reads from the start rather
        // than past the written data.
        parcel.setDataPosition(0);
        return Photo.CREATOR.createFromParcel(parcel);
    }

    private int statusAtBackend(Photo photo) throws IOException {
        // Returns only the HTTP status, e.g. 200 while the asset exists and 404 once it is
        // deleted.
        return mAssets.getAssetById(photo.getId()).execute().code();
    }

    @Test
    public void deletedPhotoIsKeptOnUndoAndDeletedAtTheBackendWhenTheBarGoes() throws IOException {
        Context context = TestBackend.connect();
        TestBackend.signUp(context);
        TestBackend.loadAccount(context);
        mAssets = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitAssetService.class);
        ArrayList<Photo> gallery = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            gallery.add(uploadPhoto());
        }
        Photo first = gallery.get(0), second = gallery.get(1), third = gallery.get(2);
        // CURRENT_INDEX 1 opens the viewer on the second of the three photos.
        MediaPhotoViewActivity activity = Robolectric.buildActivity(MediaPhotoViewActivity.class,
                new Intent(context, MediaPhotoViewActivity.class).putParcelableArrayListExtra(MediaPhotoViewActivity.PHOTO_CONTENTS, gallery)
                        .putExtra(MediaPhotoViewActivity.CURRENT_INDEX, 1)).setup().get();

        shadowOf(activity).clickMenuItem(R.id.actionDelete);
        activity.findViewById(R.id.undoBarButton).performClick();
        // Idling five seconds of looper time lets any timed step of the undo bar run; after undo
        // the asset is still served and all three photos are returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(200, statusAtBackend(second));
        assertEquals(3, shadowOf(activity).getResultIntent().getParcelableArrayListExtra(MediaPhotoViewActivity.PHOTO_CONTENTS).size());

        shadowOf(activity).clickMenuItem(R.id.actionDelete);
        // Without undo, five seconds let the bar go; await then polls because the deletion request
        // may finish later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestBackend.await(() -> {
            try {
                return statusAtBackend(second) == 404;
            } catch (IOException e) {
                // The lambda cannot throw IOException, so a failure is rethrown as an
                // AssertionError.
                throw new AssertionError(e);
            }
        });
        assertEquals(20, shadowOf(activity).getResultCode());
        ArrayList<Photo> left = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(MediaPhotoViewActivity.PHOTO_CONTENTS);
        // The remaining list keeps its order: the first photo, then the third.
        assertEquals(first.getId(), left.get(0).getId());
        assertEquals(third.getId(), left.get(1).getId());
    }
}
