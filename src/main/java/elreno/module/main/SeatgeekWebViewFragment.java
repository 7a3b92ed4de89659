package elreno.module.main;

/**
 * The SEATGEEK_WEBVIEW home tab: the SeatGeek web pages in a full web view. The address and the
 * optional request header come from the tab's metadata, as for a WEBVIEW tab.
 */
public class SeatgeekWebViewFragment extends FullWebViewFragment {
}
