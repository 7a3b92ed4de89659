package elreno.view.listeners;

/**
 * Implemented by a view that wants to know when it scrolls into or out of sight.
 */
public interface ViewViewportStateChangedListener {

	void enteredViewport();

	void exitingViewport();
}
