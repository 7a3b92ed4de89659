/*
 * Computes row ids: the item's getUUID() value when it has one, -1 for null, otherwise class hash
 * plus position.
 */
package elreno.view

import com.melrera.elreno.fan360.common.UUIDProvider

object RecyclerAdapterHelper {
    fun getItemId(position: Int, item: Any?): Long {
        return when (item) {
            is UUIDProvider -> item.getUUID()
            null -> -1L
            else -> (item.javaClass.toString().hashCode() + position).toLong()
        }
    }
}
