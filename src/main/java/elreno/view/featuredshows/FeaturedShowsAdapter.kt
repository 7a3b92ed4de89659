/*
 * Feeds show descriptors to a RecyclerView, giving every view holder a fresh FeaturedShowCard and
 * rebinding it through the holder's update. ShowDescriptorDiff is handed to the base adapter for
 * comparing submitted lists.
 */
package elreno.view.featuredshows

import android.view.ViewGroup

import com.melrera.elreno.fan360.config.ShowDescriptor

import elreno.module.main.view.ElrenoViewHolder
import elreno.view.ElrenoListAdapter

class FeaturedShowsAdapter @JvmOverloads constructor(
        list: List<ShowDescriptor>? = null)
    : ElrenoListAdapter<ShowDescriptor, ElrenoViewHolder<ShowDescriptor>>(ShowDescriptorDiff(), list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ElrenoViewHolder<ShowDescriptor> {
        val context = parent.context
        // viewType is only passed on to the holder; every row gets the same kind of card.
        val featuredShowCard = FeaturedShowCard(context)
        return ElrenoViewHolder(featuredShowCard, viewType)
    }

    override fun onBindViewHolder(holder: ElrenoViewHolder<ShowDescriptor>, position: Int) {
        holder.update(getItem(position))
    }

}
