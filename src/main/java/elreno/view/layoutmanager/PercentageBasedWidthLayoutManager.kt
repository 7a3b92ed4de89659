/*
 * Lays children in a left-to-right horizontal row and forces each child's width to a fraction of
 * the layout's width, 0.5 by default.
 */
package elreno.view.layoutmanager

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.ceil

class PercentageBasedWidthLayoutManager constructor(private val widthPercent: Double = .5, context: Context): LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {

    // Sizes each child to the given fraction of the layout's width
    override fun checkLayoutParams(params: RecyclerView.LayoutParams?): Boolean {
        return params?.let {
            // Rounded up: a 1001-pixel layout at 0.4 gives ceil(400.4) = 401 pixels.
            it.width = ceil(this.width.times(widthPercent)).toInt()
            true
        } ?: false
    }
}
