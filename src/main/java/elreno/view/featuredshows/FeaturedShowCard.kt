/*
 * Builds a card that shows one show's image and name, with its layout inflated once in the
 * constructor and filled from a ShowDescriptor. init does the filling and update just repeats it,
 * so a recycled card is rebound by calling update with the next descriptor.
 */
package elreno.view.featuredshows

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.melrera.elreno.core.R
import com.melrera.elreno.fan360.config.ShowDescriptor

import elreno.util.ViewDescriptorUtils
import elreno.view.UpdatableView
import elreno.view.aspectRatio.AspectRatioImageView
import elreno.view.described.DescribedView

class FeaturedShowCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttrs: Int = 0)
    : DescribedView<ShowDescriptor>(context, attrs, defStyleAttrs), UpdatableView<ShowDescriptor> {

    init {
        val inflater = LayoutInflater.from(context)
        // Wrap-content params are set on the card itself before its layout is inflated into it.
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        inflater.inflate(R.layout.featured_show_card, this)
    }

    override fun init(descriptor: ShowDescriptor?) {
        // A null descriptor leaves the card as it was, still showing whatever it last displayed.
        if (descriptor != null) {
            showDescribedView()
            findViewById<AspectRatioImageView>(R.id.showImage).loadExternalAsset(descriptor.imageUrl)

            findViewById<AspectRatioImageView>(R.id.showImage).setRetainImage(true)
            findViewById<TextView>(R.id.showName).text = descriptor.showName

            // A tap anywhere on the card runs the navigation built from the descriptor's navigable
            // descriptor.
            setOnClickListener(ViewDescriptorUtils.generateNavigation(context, descriptor.navigableDescriptor))

        }
    }

    override fun update(descriptor: ShowDescriptor?) {
        this.init(descriptor)
    }

    override fun supportsSponsorRibbon(): Boolean = false
}
