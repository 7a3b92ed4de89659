/*
 * Hosts a WebView in a module fragment with JavaScript and DOM storage enabled, showing progress
 * while pages load and reporting load errors as toasts. onCreateView inflates getLayoutResource,
 * which a subclass may override as long as the layout holds R.id.webView, and afterViews then
 * configures the view. loadUrl does nothing until that has happened. Pause and resume are
 * forwarded to the WebView, and the back key steps back through its history before falling back to
 * the activity.
 */
package elreno.module.main;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrera.elreno.core.R;

import elreno.module.BaseModuleFragment;

public class WebViewFragment extends BaseModuleFragment implements View.OnKeyListener {

    /**
     * Null until onCreateView runs.
     */
    private WebView mWebView;

    public WebViewFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutResource(), container, false);
        mWebView = (WebView) view.findViewById(R.id.webView);

        // Runs before the view is returned, so the client and key listener are in place before any
        // loadUrl call.
        afterViews();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarding lets the WebView pause and resume its own processing along with the fragment.
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    public int getLayoutResource() {
        return R.layout.web_view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void afterViews() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(initWebViewClient());
        mWebView.setOnKeyListener(this);
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    /**
     * A non-null suffix is joined to the current user agent with a dash; for example Mozilla/5.0
     * with suffix App gives Mozilla/5.0 - App. Calls made before onCreateView are ignored.
     */
    public void loadUrl(String url, String userAgentAppendString) {
        if (mWebView != null) {

            if (userAgentAppendString != null) {
                String userAgent = String.format("%s - %s", mWebView.getSettings().getUserAgentString(), userAgentAppendString);
                mWebView.getSettings().setUserAgentString(userAgent);
            }
            mWebView.loadUrl(url);
        }
    }

    /**
     * Subclasses may return their own client; this one ties the progress display to page start and
     * finish.
     */
    protected WebViewClient initWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The template filled with code, description and URL is only debug text; the user
                // sees the description alone.
                String message = getActivity().getString(R.string.web_loading_error_template,
                        errorCode, description, failingUrl);
                ElrenoLogger.showPrettyError(getActivity(), message, description);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgress();
            }
        };
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down back press is handled: it goes back in the page history when possible,
        // otherwise to the activity, and is consumed either way. The matching key-up and every
        // other key return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        getActivity().onBackPressed();
                    }
                    return true;
            }
        }
        return false;
    }

}
