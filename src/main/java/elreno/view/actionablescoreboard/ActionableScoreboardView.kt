/*
 * Shows a horizontally scrolling, snapping list of scoreboard events taken from a descriptor, and
 * hides itself when the descriptor has no valid data. init keeps only the valid events. It
 * attaches a snap helper once, then creates the adapter or hands the new list to the existing one,
 * and adds page dots when there are several events. The two swipe callbacks each send their own
 * Firebase analytics event.
 */
package elreno.view.actionablescoreboard

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearSnapHelper

import com.melrera.elreno.core.R
import com.melrera.elreno.fan360.config.viewDescriptor.ActionableEventListDescriptor

import elreno.manager.FirebaseAnalyticsManager
import elreno.view.described.HorizontalScrollingWidget

class ActionableScoreboardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollingWidget<ActionableEventListDescriptor>(context, attrs, defStyleAttr) {
    /**
     * Initialize the widget with configuration data.
     *
     * @param descriptor The descriptor to initialize the widget with.
     */
    override fun init(descriptor: ActionableEventListDescriptor) {
        // Passing a descriptor equal to the stored one returns at once, so rebinding the same data
        // does no work.
        if (mDescriptor != null && mDescriptor == descriptor) {
            return
        }
        mDescriptor = descriptor

        if (headerView != null) {
            headerView!!.visibility = GONE
        }

        if (mDescriptor!!.hasValidData()) {
            // Replaces the descriptor's own event list with only the valid events, and the adapter
            // and dots below use it; for example, 4 events with 1 invalid give 3 pages and 3 dots.
            mDescriptor!!.events = ArrayList(mDescriptor!!.events!!
                .filter { it -> it.hasValidData() })

            showDescribedView()
            // A RecyclerView holds one fling listener and attachToRecyclerView throws if one is
            // already set, so a non-null listener is taken as a snap helper from an earlier init.
            if (mRecyclerView!!.onFlingListener == null) {
                val snapHelper = LinearSnapHelper()
                snapHelper.attachToRecyclerView(mRecyclerView)
            }
            // The first init creates the adapter, and later ones submit the new list to it; this
            // assumes the existing adapter is an ActionableScoreboardAdapter.
            if (mRecyclerView!!.adapter == null) {
                mRecyclerView!!.adapter = ActionableScoreboardAdapter(mDescriptor!!.events!!)
            } else {
                (mRecyclerView!!.adapter as ActionableScoreboardAdapter)
                    .submitList(mDescriptor!!.events!!)
            }
            // Dots appear only for two or more events, so a single event shows none.
            if (mDescriptor!!.events!!.size > 1) {
                initDots(mDescriptor!!.events!!.size)
            }
        } else {
            hideDescribedView()
        }
    }

    override fun sendSwipeGAEvent() {
        FirebaseAnalyticsManager.getInstance(context)
            .sendFirebaseEvent(context.getString(R.string.firebase_actionable_scoreboard_swipe), null)
    }

    override fun sendSwipeEndGAEvent() {
        FirebaseAnalyticsManager.getInstance(context)
            .sendFirebaseEvent(context.getString(R.string.firebase_actionable_scoreboard_swipe_end), null)
    }
}
