/*
 * Keeps the zoom factor of one image view, updates it from pinch gestures and double taps, and
 * clamps it to between 1x and 10x; mIsZoomed tells whether it is above 1x.
 */
package elreno.module.images

import android.view.ScaleGestureDetector
import android.widget.ImageView

class ScaleListener(private var mScaleFactor: Float, private val mImageView: ImageView) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    var mIsZoomed = false

    override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
        // The detector gives the ratio since its last event, so the factor is a running product;
        // for example, 8 × 1.5 = 12, which is clamped to 10.
        mScaleFactor *= scaleGestureDetector.scaleFactor

        // Don't zoom below 1x
        mScaleFactor = Math.max(1F,
                // Don't zoom beyond 10x
                Math.min(mScaleFactor, 10F))
        // The activity reads this flag to decide whether to recentre the image after a gesture.
        mIsZoomed = mScaleFactor > 1

        mImageView.scaleX = mScaleFactor
        mImageView.scaleY = mScaleFactor

        return true
    }

    fun doubleTapped() {
        // Acts as a toggle: when unzoomed, 1 becomes 2; when zoomed at any factor, for example 3,
        // the doubled value is discarded and the factor returns to 1.
        mScaleFactor *= 2F
        if (mIsZoomed) {
            mScaleFactor = 1F
            mIsZoomed = false
        } else
            mIsZoomed = true

        // Don't zoom below 1x
        mScaleFactor = Math.max(1F,
                // Don't zoom beyond 10x
                Math.min(mScaleFactor, 10F))

        mImageView.animate()
                .scaleX(mScaleFactor)
                .scaleY(mScaleFactor).start()
    }
}
