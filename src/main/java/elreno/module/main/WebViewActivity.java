package elreno.module.main;

import android.os.Bundle;

import com.melrera.elreno.core.R;

import elreno.module.ModuleActivity;

/**
 * Shows the address given in the "mUrl" extra in a web view (WebViewFragment, declared in the
 * layout). Back goes through the page history before leaving.
 */
public class WebViewActivity extends ModuleActivity {

    private static final String URL_KEY = "mUrl";

    private String mUrl;

    @Override
    public int getContentResourceID() {
        return R.layout.web_view_activity;
    }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);
        mUrl = extras.getString(URL_KEY);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment's view exists once the layout is inflated in onCreate.
        WebViewFragment webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webViewFragment);
        webViewFragment.loadUrl(mUrl);
    }
}
