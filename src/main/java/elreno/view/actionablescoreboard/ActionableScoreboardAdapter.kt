/*
 * Shows ActionableEventDescriptor items as ActionableScoreboardCardView rows, with the base
 * adapter handling item diffing and binding pushing each item into its holder.
 */
package elreno.view.actionablescoreboard

import android.view.ViewGroup
import com.melrera.elreno.fan360.config.viewDescriptor.ActionableEventDescriptor
import elreno.module.main.view.ElrenoViewHolder
import elreno.view.ElrenoListAdapter

class ActionableScoreboardAdapter(list: List<ActionableEventDescriptor>? = null) :
	ElrenoListAdapter<ActionableEventDescriptor, ElrenoViewHolder<ActionableEventDescriptor>>(
		ActionableEventDescriptorDiff(),
		list
							 ) {
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ElrenoViewHolder<ActionableEventDescriptor> {
		val context = parent.context
		// Every viewType gets the same card view; viewType is only passed on to the holder.
		val view = ActionableScoreboardCardView(context)
		return ElrenoViewHolder(view, viewType)
	}
	
	/**
	 * Binding does no view work here; the holder's update fills the card.
	 */
	override fun onBindViewHolder(holder: ElrenoViewHolder<ActionableEventDescriptor>, position: Int) {
		// Reads the item at the position argument passed in for this bind.
		holder.update(getItem(position))
	}
}
