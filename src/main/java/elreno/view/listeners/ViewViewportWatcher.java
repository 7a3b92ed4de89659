package elreno.view.listeners;

/**
 * Kept as a view tag (R.id.visibility_changed_listener) and told by the list holding the view
 * whether the view is in the viewport, and when the whole list is shown or hidden.
 */
public interface ViewViewportWatcher {

	void inViewport();

	void outOfViewport();

	void containerVisible();

	void containerHidden();
}
