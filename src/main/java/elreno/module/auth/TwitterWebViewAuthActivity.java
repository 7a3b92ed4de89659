package elreno.module.auth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrera.elreno.core.R;

import elreno.ElrenoConfig;
import elreno.util.TwitterUtil;

/**
 * Shows the Twitter authorization page from the "mUrl" extra. When the page goes to the
 * configured callback URL, its OAuth verifier is returned with result code 42 under the
 * TwitterUtil.TWITTER_EXTRA_VERIFIER_KEY extra. A denied authorization or Back returns
 * RESULT_CANCELED.
 */
public class TwitterWebViewAuthActivity extends AuthActivity {
    private static final String URL_KEY = "mUrl";
    private static final String OAUTH_VERIFIER = "oauth_verifier";
    /**
     * SignInSelectionActivity and ConnectedAccountsActivity read the verifier only with this
     * result code.
     */
    private static final int RESULT_VERIFIED = 42;

    private String mUrl;

    @Override
    public int getContentResourceID() {
        return R.layout.twitter_web_view_auth_activity;
    }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);
        if (extras != null) {
            mUrl = extras.getString(URL_KEY);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = findViewById(R.id.twitterAuthWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleCallback(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Redirects after the form post may start the callback page without asking
                // shouldOverrideUrlLoading first.
                if (handleCallback(url)) {
                    view.stopLoading();
                    return;
                }
                showProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
            }
        });

        webView.loadUrl(mUrl);
    }

    /**
     * Returns true, after finishing with the result, when the URL is the callback URL.
     */
    private boolean handleCallback(String url) {
        String callbackUrl = ElrenoConfig.twitterCallbackUrl();
        if (url == null || TextUtils.isEmpty(callbackUrl) || !url.startsWith(callbackUrl)) {
            return false;
        }
        if (isFinishing()) {
            return true;
        }

        String verifier = Uri.parse(url).getQueryParameter(OAUTH_VERIFIER);
        if (TextUtils.isEmpty(verifier)) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(TwitterUtil.TWITTER_EXTRA_VERIFIER_KEY, verifier);
            setResult(RESULT_VERIFIED, data);
        }
        hideProgress();
        finish();
        return true;
    }
}
