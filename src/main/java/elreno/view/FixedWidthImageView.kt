/*
 * Image view that sizes itself to the loaded bitmap's proportions: a loading listener installed at
 * construction sets the aspect ratio once the image arrives.
 */
package elreno.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import elreno.module.images.ElrenoImageLoadingListener
import elreno.view.aspectRatio.AspectRatioImageView

class FixedWidthImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AspectRatioImageView(context, attrs, defStyle) {

    init {
      setImageLoadingListener(createImageLoadingListener())
      allowFullscreenImage()
    }

    /**
     * Scale type changes are ignored, so callers cannot override how the image is scaled.
     */
    override fun setScaleType(scaleType: ImageView.ScaleType?) {}

    private fun createImageLoadingListener(): ElrenoImageLoadingListener {
        return object : ElrenoImageLoadingListener() {
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
              // A 400×200 bitmap gives a ratio of 2.0; a null bitmap leaves the ratio unchanged.
              loadedImage?.run { setAspectRatio(loadedImage.width.toFloat() / loadedImage.height) }
            }
        }
    }
}
