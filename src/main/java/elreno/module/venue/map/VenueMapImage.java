package elreno.module.venue.map;

import android.graphics.Bitmap;

/**
 * A venue map picture decoded to fit the screen. initialWidth and initialHeight are the size of
 * the original picture; scaleFactor is the decoded size over that, e.g. 0.25 when decoded at a
 * quarter of it.
 */
public class VenueMapImage {

    public int initialHeight;

    public int initialWidth;

    public float scaleFactor;

    private Bitmap mBitmap;

    public VenueMapImage() {
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
