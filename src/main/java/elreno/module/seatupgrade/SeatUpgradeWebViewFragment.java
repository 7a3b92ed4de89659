package elreno.module.seatupgrade;

import elreno.module.main.WebViewFragment;

/**
 * Web view of the seat upgrade page, declared in the activity's layout.
 */
public class SeatUpgradeWebViewFragment extends WebViewFragment {

	/**
	 * Goes back one page in the web history. Returns false when there is no page to go back to,
	 * so the activity can close.
	 */
	public boolean navigateBack() {
		if (getWebView() != null && getWebView().canGoBack()) {
			getWebView().goBack();
			return true;
		}
		return false;
	}
}
