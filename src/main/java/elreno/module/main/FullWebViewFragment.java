/*
 * Shows a WebView for the URL passed in the arguments, sent with at most one extra request header.
 * Beside it sits a container for a child WebView that pages open through multiple-window requests.
 * parseArguments reads the URL, header, user-agent suffix and in-app flag; for in-app links of an
 * authenticated user it puts the customer id in place of a placeholder in both header and URL.
 * afterViews, run from onCreateView, applies these settings, and onActivityCreated loads the URL.
 * Load events from FullWebViewClient toggle progress through OnPageLoadListener, and navigateBack
 * lets the activity walk main history, then child history, before the screen closes.
 */
package elreno.module.main;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melrera.elreno.core.R;

import java.util.HashMap;
import java.util.Map;

import elreno.manager.AuthenticationManager;
import elreno.module.BaseModuleFragment;

/**
 * Fullscreen web view.
 */
public class FullWebViewFragment extends BaseModuleFragment implements OnPageLoadListener {

    private WebView mFullWebView;
    /**
     * Holds the popup WebView; onCreateWindow empties it before adding one, so that path leaves at
     * most one child.
     */
    private FrameLayout mWebViewChildContainer;
    protected String mExternalUrl;
    /**
     * Stays null unless an authenticated in-app link supplies a header that splits into exactly
     * two parts.
     */
    protected HashMap<String, String> mRequestMap;
    protected String mUserAgentExtra;
    /**
     * Defaults to true, so missing arguments or a missing key count as an in-app link.
     */
    protected boolean mLinkFromApp = true;

    public WebView getWebView() {
        return mFullWebView;
    }

    public FrameLayout getWebViewContainer() {
        return mWebViewChildContainer;
    }

    @Override
    public void parseArguments(Bundle args) {
        super.parseArguments(args);
        String requestHeader = null;
        if (args != null) {
            if (args.containsKey(FullWebViewActivity.EXTERNAL_URL_KEY)) {
                mExternalUrl = args.getString((FullWebViewActivity.EXTERNAL_URL_KEY));
            }

            requestHeader = (args.containsKey(FullWebViewActivity.REQUEST_HEADER_KEY)) ? args.getString(FullWebViewActivity.REQUEST_HEADER_KEY) : null;

            mUserAgentExtra = args.getString(FullWebViewActivity.USER_AGENT_KEY, null);
            // Missing key keeps the in-app default of true, which enables scripts and customer-id
            // substitution.
            mLinkFromApp = args.getBoolean(FullWebViewActivity.LINK_FROM_APP_KEY, true);
        }
        
        // The manager instance may be null and is checked before use.
        AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
        if (mLinkFromApp && authenticationManager != null && authenticationManager.isAuthenticated(getContext())) {
            String customerId = authenticationManager.getAuthenticatedCustomerId(getContext());

            if (!TextUtils.isEmpty(requestHeader)) {
                // With id 42 and header "X-Customer:" plus the placeholder, the result
                // "X-Customer:42" splits into name "X-Customer" and value "42"; a value with its
                // own colon gives three parts and no header is kept.
                String headerWithCustomerId = requestHeader.replace(getString(R.string.url_customer_placeholder), customerId);
                String[] splitHeader = headerWithCustomerId.split(":");
                if (splitHeader.length == 2) {
                    mRequestMap = new HashMap<>();
                    mRequestMap.put(splitHeader[0], splitHeader[1]);
                }
            }

            if (!TextUtils.isEmpty(mExternalUrl)) {
                // Substitution happens only for authenticated in-app links; otherwise the URL is
                // loaded with the placeholder text left in it.
                mExternalUrl = mExternalUrl.replace(getString(R.string.url_customer_placeholder), customerId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_web_view_fragment, container, false);

        mWebViewChildContainer = (FrameLayout) view.findViewById(R.id.webViewChildContainer);
        mFullWebView = (WebView) view.findViewById(R.id.fullWebView);
        // Runs after both views are found, since it configures the main WebView and its window
        // callback uses the container.
        afterViews();
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty or missing URL loads nothing.
        if (!TextUtils.isEmpty(mExternalUrl)) {
            // The header map exists only for authenticated in-app links, so other links take the
            // plain load.
            if (mRequestMap != null && !mRequestMap.isEmpty()) {
                loadUrl(mExternalUrl, mRequestMap);
            } else {
                loadUrl(mExternalUrl);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mFullWebView.onResume();
        // The child is found by the id assigned in onCreateWindow; it is null while no popup is
        // open.
        WebView childWebView = (WebView) mWebViewChildContainer.findViewById(R.id.childWebView);
        if (childWebView != null) {
            childWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mFullWebView.onPause();

        WebView childWebView = (WebView) mWebViewChildContainer.findViewById(R.id.childWebView);
        if (childWebView != null) {
            childWebView.onPause();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void afterViews() {

        // The suffix is appended after " - ": a default agent "UA" with extra "App" becomes "UA -
        // App".
        if (mUserAgentExtra != null) {
            String userAgentString = mFullWebView.getSettings().getUserAgentString();
            String newUserAgent = String.format("%s - %s", userAgentString, mUserAgentExtra);
            mFullWebView.getSettings().setUserAgentString(newUserAgent);
        }

        // Scripts and DOM storage are enabled only for in-app links.
        mFullWebView.getSettings().setJavaScriptEnabled(mLinkFromApp);
        mFullWebView.getSettings().setDomStorageEnabled(mLinkFromApp);
        // Multiple-window support makes the WebView call onCreateWindow below instead of loading
        // popups in place.
        mFullWebView.getSettings().setSupportMultipleWindows(true);
        // true clears disk-cached files as well as the in-memory cache.
        mFullWebView.clearCache(true);
        mFullWebView.requestFocus();

        mFullWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(final WebView view, final boolean isDialog,
                                       final boolean isUserGesture, final Message resultMsg) {

                // Only one popup is kept: any earlier child is removed before the new one is
                // added.
                mWebViewChildContainer.removeAllViews();
                WebView newWebView = new WebView(view.getContext());
                newWebView.setId(R.id.childWebView);
                // The child follows the same in-app rule for scripts and storage as the main view.
                newWebView.getSettings().setJavaScriptEnabled(mLinkFromApp);
                newWebView.getSettings().setDomStorageEnabled(mLinkFromApp);
                newWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(final WebView view) {
                        view.onPause();
                        mWebViewChildContainer.removeView(view);
                    }
                });
                // A plain WebViewClient, so pages in the child load there without
                // FullWebViewClient's PDF routing, auth handling or progress callbacks.
                newWebView.setWebViewClient(new WebViewClient());
                newWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                mWebViewChildContainer.addView(newWebView);

                // The transport in the message hands the new WebView back to the opening page;
                // sending the message completes the window creation.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                newWebView.requestFocus();

                // true reports that a window was created.
                return true;
            }

        });
        mFullWebView.setWebViewClient(getWebViewClient());
    }

    /**
     * Get the {@link android.webkit.WebViewClient} to call methods on.
     */
    protected WebViewClient getWebViewClient() {
        // Subclasses may return another client; this one reports to this fragment and uses the
        // host activity as context.
        return new FullWebViewClient(getActivity(), this);
    }

    public void loadUrl(final String url) {
        // Guards against calls before onCreateView has created the view.
        if (mFullWebView != null) {
            mFullWebView.loadUrl(url);
        }
    }

    public void loadUrl(final String url, final Map<String, String> headers ) {
        mFullWebView.loadUrl(url, headers);
    }

    /**
     * Allows the webview to navigate back if applicable.
     *
     * @return {@code true} if this webview was able to navigate back.
     */
    public boolean navigateBack() {

        // The main view steps back only when it has history and holds focus; a new popup takes
        // focus, so back then reaches the child branch.
        if (getWebView().canGoBack() && getWebView().isFocused()) {
            getWebView().goBack();
            return true;
        } else {
            if (getWebViewContainer().getChildCount() > 0) {
                // Only the first child is considered, which matches the single popup
                // onCreateWindow keeps.
                WebView childWebView = (WebView) getWebViewContainer().getChildAt(0);
                if (childWebView.canGoBack()) {
                    childWebView.goBack();
                    return true;
                } else {
                    // A child with no history is closed and destroyed, and focus returns to the
                    // main view; this still consumes the back press.
                    getWebViewContainer().removeView(childWebView);
                    childWebView.destroy();
                    getWebView().requestFocus();
                    return true;
                }
            }
        }
        // false lets the activity perform its default back action.
        return false;
    }

    @Override
    public void onPageLoadStarted() {
        // Called by FullWebViewClient at each page start.
        showProgress();
    }

    @Override
    public void onPageLoadComplete() {
        // Called on page finish, load error and a cancelled auth dialog.
        hideProgress();
    }
}
