/*
 * Reports page-load start and end to an optional OnPageLoadListener and handles errors, HTTP
 * authentication and link routing for the fullscreen web view. onPageStarted stores a
 * user:password pair taken from the page URL. onReceivedHttpAuthRequest uses that pair once, then
 * tries the WebView's stored credentials, and finally shows a sign-in dialog.
 * shouldOverrideUrlLoading keeps ordinary URLs in the view but opens URLs ending in .pdf, and
 * strings java.net.URL cannot parse, through an external ACTION_VIEW intent.
 */
package elreno.module.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melrera.elreno.core.R;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Client for the fullscreen web view.
 */
public class FullWebViewClient extends WebViewClient {

    /**
     * Used for string resources, the dialog and starting external activities.
     */
    private Context mContext;
    /**
     * Credentials parsed from the current page URL; both are reset at every page start and after
     * one use in an auth request.
     */
    private String mUsername;
    private String mPassword;
    /**
     * May be null; every callback checks before notifying it.
     */
    private final OnPageLoadListener mListener;

    public FullWebViewClient(final Context context, final OnPageLoadListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        // The template receives the error code, description and failing URL in that order.
        String message = mContext.getString(R.string.web_loading_error_template, errorCode, description, failingUrl);
        ElrenoLogger.showPrettyError(mContext, message, description);

        if (mListener != null) {
            // An error also ends the load state, so the listener's progress indicator is cleared.
            mListener.onPageLoadComplete();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mListener != null) {
            mListener.onPageLoadComplete();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Reset first so credentials from an earlier page never answer this page's auth request.
        mPassword = null;
        mUsername = null;
        URL webUrl;

        if (mListener != null) {
            mListener.onPageLoadStarted();
        }

        try {
            webUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // URLs java.net.URL cannot parse start loading with no stored credentials.
            return;
        }

        if (!TextUtils.isEmpty(webUrl.getUserInfo())) {
            String[] userInfo = webUrl.getUserInfo().split(":");
            if (userInfo.length > 1) {
                mPassword = userInfo[1];
                mUsername = userInfo[0];
            }
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
        // The URL pair is used only when both parts are non-empty.
        if (!TextUtils.isEmpty(mPassword) && !TextUtils.isEmpty(mUsername)) {
            /** this is for dynamic credential case */
            handler.proceed(mUsername, mPassword);
            // Cleared after one attempt, so a rejected pair is not sent again; the next request
            // falls through to stored credentials or the dialog.
            mUsername = null;
            mPassword = null;
        } else {
            // Returns the username and password the WebView has stored for this host and realm, or
            // null.
            String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
            if (credentials != null) {
                /** this will use cached credentials */
                handler.proceed(credentials[0], credentials[1]);
            } else {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Inflated with the web view as parent for layout parameters only; the dialog
                // attaches it.
                LinearLayout dialog = (LinearLayout) inflater.inflate(R.layout.web_authentication_dialog, view, false);
                final EditText username = (EditText) dialog.findViewById(R.id.webAuthUsernameField);
                final EditText password = (EditText) dialog.findViewById(R.id.webAuthPasswordField);
                TextView message = (TextView) dialog.findViewById(R.id.webAuthRealmMessage);

                message.setText(mContext.getString(R.string.web_auth_realm_message, host, realm));

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setView(dialog);
                builder.setTitle(mContext.getString(R.string.web_auth_dialog_title, realm));
                // The cancel button routes through cancel(), so it and a back dismissal both reach
                // the cancel listener below.
                builder.setNegativeButton(R.string.web_auth_action_cancel, (dialog1, which) -> {
                    dialog1.cancel();
                });
                builder.setOnCancelListener(dialog1 -> {
                    // Cancelling the handler aborts the request, and the listener is told the load
                    // is over so progress stops.
                    handler.cancel();
                    if (mListener != null) {
                        mListener.onPageLoadComplete();
                    }
                });
                builder.setPositiveButton(R.string.web_auth_action_sign_in, (dialog1, which) -> {
                    String usernameString = username.getText().toString();
                    String passwordString = password.getText().toString();
                    // The typed text is sent as entered, even when empty; this client stores
                    // nothing for later requests.
                    handler.proceed(usernameString, passwordString);
                });
                final AlertDialog webDialog = builder.create();
                webDialog.show();
            }
        }
    }


    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        try {
            // Built only to test that the string parses; the object is discarded.
            new URL(url);

            // Case-sensitive suffix test: "a.pdf" opens externally, while "a.PDF" and "a.pdf?x=1"
            // load in the view.
            if (url.endsWith(".pdf")) {
                openExternally(url);
                return true;
            } else {
                // false lets the WebView load the URL itself.
                return false;
            }
        } catch (MalformedURLException e) {
            try {
                // When no app can handle the URL, the missing handler is ignored and the URL still
                // counts as handled, so the WebView does not try it.
                openExternally(url);
            } catch (ActivityNotFoundException a) {
                // noop
            }
            return true;
        }
    }

    /**
     * Starts an ACTION_VIEW activity for the URL from mContext.
     */
    private void openExternally(final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        mContext.startActivity(intent);
    }
}
