/*
 * pick checks storage access and either opens the chooser or asks for permission, and
 * onRequestPermissionsResult resumes or cancels. The activity's results then drive the rest: a
 * pick result stores its URI in mPickedImage and calls startCrop, which hands off to a crop screen
 * or decodes locally. The crop result tries the returned bitmap, then a returned URI, and then the
 * stored pick. Each completed path ends in exactly one delegate call to resultImage, error or
 * cancel, and both activity-result steps depend on the same instance seeing them in order.
 */
package elreno.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.PermissionChecker;

import com.melrera.elreno.core.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user choose an image from the device and crop it to the delegate's preferred size.
 * The activity forwards permission request 1099 and activity results 200 (pick) and 201 (crop)
 * here. When no crop screen is available, or it returns nothing, the picked image is scaled and
 * centre-cropped here instead.
 */
public class ImagePicker {
    private static final String TAG = "ImagePicker";

    /**
     * onActivityResult claims results with these codes, so the activity must not reuse them for
     * other requests.
     */
    private static final int PICK_IMAGE_REQUEST = 200;
    private static final int CROP_IMAGE_REQUEST = 201;
    /**
     * Not every device offers a screen for this action, so startCrop checks that one resolves
     * before using it.
     */
    private static final String CROP_ACTION = "com.android.camera.action.CROP";

    /**
     * The preferred size is read again at crop time and at decode time, so it should not change
     * during a pick.
     */
    public interface ImagePickerDelegate {
        void resultImage(Bitmap result);

        int preferredImageWidth();

        int preferredImageHeight();

        void error();

        void cancel();
    }

    private final Activity mActivity;
    private final ImagePickerDelegate mDelegate;
    /**
     * The picked image, kept so the crop step can fall back to it.
     */
    private Uri mPickedImage;

    public ImagePicker(Activity activity, ImagePickerDelegate delegate) {
        mActivity = activity;
        mDelegate = delegate;
    }

    /**
     * Opens the image chooser, asking for storage access first when it has not been granted.
     */
    public void pick() {
        if (PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            startPick();
        } else {
            PermissionsUtil.showPermissionsRequestMessage(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE,
                    R.string.image_picker_permission_message, PermissionsUtil.IMAGE_PICKER_REQUEST_CODE);
        }
    }

    /**
     * A denied (or cancelled) request counts as the user cancelling the pick.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PermissionsUtil.IMAGE_PICKER_REQUEST_CODE) {
            return;
        }
        // An empty grant array means the request was interrupted; this case is treated like a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPick();
        } else {
            mDelegate.cancel();
        }
    }

    /**
     * Results with other codes are ignored, so the activity can forward every result without
     * filtering. A non-OK result at either step cancels.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE_REQUEST && requestCode != CROP_IMAGE_REQUEST) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            mDelegate.cancel();
            return;
        }

        if (requestCode == PICK_IMAGE_REQUEST) {
            mPickedImage = data != null ? data.getData() : null;
            if (mPickedImage == null) {
                mDelegate.error();
            } else {
                startCrop(mPickedImage);
            }
        } else {
            // The "data" extra holds the bitmap when the crop screen honoured return-data. If it
            // is absent, a returned URI is decoded, and after that the original pick. mPickedImage
            // is null only if this instance never saw the pick result, and then deliver reports an
            // error.
            Bitmap cropped = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
            if (cropped == null && data != null && data.getData() != null) {
                cropped = decodeScaled(data.getData());
            }
            if (cropped == null && mPickedImage != null) {
                cropped = decodeScaled(mPickedImage);
            }
            deliver(cropped);
        }
    }

    private void startPick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The openable category limits the chooser to URIs that openInputStream can read.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            mActivity.startActivityForResult(intent, PICK_IMAGE_REQUEST);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No image chooser", e);
            mDelegate.error();
        }
    }

    private void startCrop(Uri image) {
        final int width = mDelegate.preferredImageWidth();
        final int height = mDelegate.preferredImageHeight();

        // These are the conventional crop extras. The aspect ratio and the output size both equal
        // the preferred size, so a result that honours them needs no further scaling.
        Intent intent = new Intent(CROP_ACTION);
        intent.setDataAndType(image, "image/*");
        // The crop screen belongs to another app and can only read the content URI with this
        // grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);

        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            try {
                mActivity.startActivityForResult(intent, CROP_IMAGE_REQUEST);
                return;
            } catch (ActivityNotFoundException | SecurityException e) {
                Log.w(TAG, "Crop screen could not be opened", e);
            }
        }
        // Reached when no crop screen resolves or starting it fails; the image is then decoded and
        // cropped here and delivered at once.
        deliver(decodeScaled(image));
    }

    private void deliver(Bitmap image) {
        if (image != null) {
            mDelegate.resultImage(image);
        } else {
            mDelegate.error();
        }
    }

    /**
     * Decodes the image upright and centre-cropped to exactly the preferred size, sampling down
     * while decoding so a large photo is never loaded at full size. Null when it cannot be read.
     */
    private Bitmap decodeScaled(Uri image) {
        final int width = mDelegate.preferredImageWidth();
        final int height = mDelegate.preferredImageHeight();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = mActivity.getContentResolver().openInputStream(image)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            // For example, with a preferred size of 400x400 and a 4000x3000 photo, the sample size
            // grows 1, 2, 4 and stops because 1500/4 is below 400. The photo decodes at 1000x750,
            // still covering the target.
            options.inSampleSize = BitmapUtil.calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;

            Bitmap decoded;
            // The stream is opened again because the bounds pass consumed the first one.
            try (InputStream in = mActivity.getContentResolver().openInputStream(image)) {
                decoded = BitmapFactory.decodeStream(in, null, options);
            }
            if (decoded == null) {
                return null;
            }

            int rotation = 0;
            try (InputStream in = mActivity.getContentResolver().openInputStream(image)) {
                if (in != null) {
                    // Only the three rotations are mapped; mirrored orientations give 0 and are
                    // used unflipped.
                    rotation = toDegrees(new ExifInterface(in).getAttributeInt(
                            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                }
            } catch (IOException e) {
                // No readable orientation: the image is used as stored.
            }
            return cropToSize(decoded, width, height, rotation);
        } catch (IOException | SecurityException | OutOfMemoryError e) {
            Log.e(TAG, "Picked image could not be decoded", e);
            return null;
        }
    }

    private static int toDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static Bitmap cropToSize(Bitmap source, int width, int height, int rotation) {
        final boolean sideways = rotation == 90 || rotation == 270;
        // For a 90 or 270 degree turn the source sides are swapped, so the scale is computed on
        // the dimensions as they will be after rotation.
        final int sourceWidth = sideways ? source.getHeight() : source.getWidth();
        final int sourceHeight = sideways ? source.getWidth() : source.getHeight();
        // Scale so the image covers the target, then cut the overflow equally from both sides.
        final float scale = Math.max((float) width / sourceWidth, (float) height / sourceHeight);

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        Bitmap scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        // The min guards against rounding leaving the scaled bitmap a pixel smaller than the
        // target.
        final int cropWidth = Math.min(width, scaled.getWidth());
        final int cropHeight = Math.min(height, scaled.getHeight());
        Bitmap result = Bitmap.createBitmap(scaled, (scaled.getWidth() - cropWidth) / 2,
                (scaled.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        // createBitmap may return the source itself when the matrix changes nothing, and recycling
        // it then would destroy the result.
        if (scaled != source) {
            source.recycle();
        }
        return result;
    }
}
