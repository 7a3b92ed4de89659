/*
 * Base list adapter that diffs items with the given callback, can seed its list from the
 * constructor, and takes row ids from the shared helper.
 */
package elreno.view

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

abstract class ElrenoListAdapter<T, VH : RecyclerView.ViewHolder>(diffItemCallback: DiffUtil.ItemCallback<T>, data: List<T>? = null)
  : ListAdapter<T, VH>(diffItemCallback) {

  init {
    if (data != null) {
      submitList(data)
    }
  }
  override fun getItemId(position: Int): Long = RecyclerAdapterHelper.getItemId(position, getItem(position))
}
