package elreno.module.fancam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;

/**
 * Turns a captured fan cam frame into the photo the user framed: the centre square of the
 * picture, upright, mirrored for the front camera like its preview, with the chosen overlay drawn
 * over it. The last result is kept here for FancamPreviewActivity, since the preview intent
 * carries no image.
 */
public class ImageProcessor {

    private static ImageProcessor sInstance;

    private Bitmap mProcessedImage;

    private ImageProcessor() {
    }

    public static synchronized ImageProcessor getInstance() {
        if (sInstance == null) {
            sInstance = new ImageProcessor();
        }
        return sInstance;
    }

    /**
     * @param jpeg                    the picture as the camera delivered it, in sensor orientation
     * @param overlay                 the overlay to draw over the whole square, or null for none
     * @param cameraSensorOrientation Camera.CameraInfo.orientation of the camera that took it
     * @param deviceOrientation       the rotation the overlay had on screen (0, 90, 180, 270 or 360);
     *                                the photo is turned back by it so the overlay ends up upright
     * @param desiredOrientation      passed by FancamFragment (180); nothing tells what it stands for,
     *                                so it does not change the result
     * @param cameraFacing            Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT
     * @return the composed square photo, or null if the jpeg cannot be decoded
     */
    public Bitmap processImage(byte[] jpeg, Bitmap overlay, int cameraSensorOrientation, int deviceOrientation,
                               int desiredOrientation, int cameraFacing) {
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (picture == null) {
            mProcessedImage = null;
            return null;
        }

        int size = Math.min(picture.getWidth(), picture.getHeight());
        boolean front = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;

        // The sensor orientation makes the picture upright on a portrait screen. Undoing the
        // overlay rotation then makes it upright for the way the device was held. The front
        // preview is a mirror image, so the mirror is applied last and the turn is reversed.
        int rotation = front
                ? cameraSensorOrientation + deviceOrientation
                : cameraSensorOrientation - deviceOrientation;
        rotation = ((rotation % 360) + 360) % 360;

        Matrix matrix = new Matrix();
        matrix.setTranslate(-picture.getWidth() / 2f, -picture.getHeight() / 2f);
        matrix.postRotate(rotation);
        if (front) {
            matrix.postScale(-1, 1);
        }
        matrix.postTranslate(size / 2f, size / 2f);

        // The square canvas keeps the centre square of the picture and clips the rest.
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(picture, matrix, paint);
        picture.recycle();

        if (overlay != null) {
            canvas.drawBitmap(overlay, null, new Rect(0, 0, size, size), paint);
        }

        mProcessedImage = result;
        return result;
    }

    /**
     * The photo composed by the last processImage call, or null if there is none.
     */
    public Bitmap getProcessedImage() {
        return mProcessedImage;
    }
}
