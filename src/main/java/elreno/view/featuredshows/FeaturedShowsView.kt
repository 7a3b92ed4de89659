/*
 * Shows a horizontal, snapping row of featured show cards, each sized to 40% of the row's width.
 * init stores the descriptor, sets the header, drops shows whose own data is invalid, then creates
 * a FeaturedShowsAdapter or submits the list to the existing one. Swipe callbacks log analytics
 * events.
 */
package elreno.view.featuredshows

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.melrera.elreno.core.R
import com.melrera.elreno.fan360.config.viewDescriptor.FeaturedShowsDescriptor

import elreno.manager.FirebaseAnalyticsManager
import elreno.view.described.HorizontalScrollingWidget
import elreno.view.layoutmanager.PercentageBasedWidthLayoutManager

class FeaturedShowsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttrs: Int = 0)
    : HorizontalScrollingWidget<FeaturedShowsDescriptor>(context, attrs, defStyleAttrs) {

    override fun init(descriptor: FeaturedShowsDescriptor) {

        // An equal descriptor passed again is skipped. A descriptor without valid data is still
        // stored, so an equal one later is skipped too.
        if (this.mDescriptor == null || this.mDescriptor != descriptor) {
            this.mDescriptor = descriptor

            if (descriptor.hasValidData()) {
                this.setUpHeader(this.mDescriptor)

                val showList = descriptor.shows
                        .filter { it.hasValidData() }
                // The filtered list is written back into the descriptor, so both the stored
                // descriptor and the adapter hold only valid shows.
                descriptor.shows = showList


                showDescribedView()

                // The snap helper installs itself as the fling listener; attaching it again on a
                // later call would throw.
                if (mRecyclerView.onFlingListener == null)
                    LinearSnapHelper().attachToRecyclerView(mRecyclerView)

                if (mRecyclerView.adapter == null) {
                    mRecyclerView.adapter = FeaturedShowsAdapter((mDescriptor as FeaturedShowsDescriptor).shows)
                } else {
                    (mRecyclerView.adapter as FeaturedShowsAdapter).submitList((mDescriptor as FeaturedShowsDescriptor).shows)
                }
            }
        }
    }

    override fun getLayoutManager(context: Context): PercentageBasedWidthLayoutManager = PercentageBasedWidthLayoutManager(.4, context)

    override fun sendSwipeGAEvent() {
        FirebaseAnalyticsManager.getInstance(context).sendFirebaseEvent(context.getString(R.string.firebase_featured_shows_swipe), null)
    }

    override fun sendSwipeEndGAEvent() {
        FirebaseAnalyticsManager.getInstance(context).sendFirebaseEvent(context.getString(R.string.firebase_featured_shows_swipe_end), null)
    }

}
