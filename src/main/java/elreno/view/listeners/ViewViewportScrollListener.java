/*
 * Recomputes viewport visibility for a RecyclerView's attached item views on each scroll and
 * passes container show and hide events on to them. For every adapter position that currently has
 * a view, it checks the item view and its direct children for a ViewViewportWatcher stored under
 * the visibility_changed_listener tag. It then calls the watcher method that matches the action.
 * Nothing happens unless the layout manager is a LinearLayoutManager.
 */
package elreno.view.listeners;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;

import elreno.module.event.AdapterViewVisibilityCallback;
import elreno.util.ViewDescriptorUtils;

/**
 * Listens for scroll events of a recycler view. When scrolled, the state of every item view and its
 * direct children is computed as visible or not.
 */
public class ViewViewportScrollListener extends RecyclerView.OnScrollListener implements AdapterViewVisibilityCallback {

	private enum ActionType {
		CONTAINER_VISIBLE,
		CONTAINER_HIDDEN,
		VISIBILITY
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		broadcastViewsAction(recyclerView, ActionType.VISIBILITY);
	}

	private void broadcastViewsAction(RecyclerView recyclerView, ActionType action) {
		final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
		if (lm instanceof LinearLayoutManager) {
			final LinearLayoutManager llm = (LinearLayoutManager) lm;
			// Positions without an attached view return null from findViewByPosition and are
			// skipped. Only one level of children is checked, not deeper descendants.
			for (int i = 0; i < llm.getItemCount(); i++) {
				View itemView = llm.findViewByPosition(i);
				if (itemView != null) {
					broadcastViewListenerAction(itemView, action);
					if (itemView instanceof ViewGroup) {
						for (int j = 0; j < ((ViewGroup) itemView).getChildCount(); j++) {
							final View subview = ((ViewGroup) itemView).getChildAt(j);
							broadcastViewListenerAction(subview, action);
						}
					}
				}
			}
		}
	}

	private void broadcastViewListenerAction(final View view, ActionType action) {
		// Views opt in by holding a ViewViewportWatcher under this tag; any other tag value, or
		// none, is ignored.
		final Object listener = view.getTag(R.id.visibility_changed_listener);
		if (listener instanceof ViewViewportWatcher) {
			broadcastListenerAction(view, (ViewViewportWatcher) listener, action);
		}
	}

	private void broadcastListenerAction(View view, ViewViewportWatcher listener, ActionType action) {
		switch (action) {
			case CONTAINER_VISIBLE:
				listener.containerVisible();
				break;
			case CONTAINER_HIDDEN:
				listener.containerHidden();
				break;
			case VISIBILITY:
				// Runs on every scroll for each tagged view whatever its previous state, so
				// repeated inViewport or outOfViewport calls for the same view are normal.
				if (ViewDescriptorUtils.isViewVisible(view)) {
					listener.inViewport();
				} else {
					listener.outOfViewport();
				}
		}
	}

	@Override
	public void containerVisible(RecyclerView recyclerView) {
		// Same walk as a scroll, but every tagged view gets containerVisible without any per-view
		// visibility check.
		broadcastViewsAction(recyclerView, ActionType.CONTAINER_VISIBLE);
	}

	@Override
	public void containerHidden(RecyclerView recyclerView) {
		broadcastViewsAction(recyclerView, ActionType.CONTAINER_HIDDEN);
	}
}
