/*
 * Hosts one FullWebViewFragment in the fragment container and hands it an extras bundle. The
 * bundle holds the incoming arguments and a flag saying whether the intent came from within the
 * app. For links on the authenticated deep-link scheme, the url, requestHeader and user-agent
 * query values overwrite the matching arguments. Back presses go to the fragment's web history
 * first, and the home button closes the activity.
 */
package elreno.module.main;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.DescriptorMetadataType;

import elreno.ElrenoConfig;
import elreno.module.ModuleActivity;
import elreno.util.ElrenoNavigator;

public class FullWebViewActivity extends ModuleActivity {
    public static final String EXTERNAL_URL_KEY = DescriptorMetadataType.EXTERNAL_URL.getDeepLinkArgName();
    public static final String REQUEST_HEADER_KEY = DescriptorMetadataType.REQUEST_HEADER.getDeepLinkArgName();
    public static final String USER_AGENT_KEY = DescriptorMetadataType.USER_AGENT.getDeepLinkArgName();
    /** False for a link from outside the app, whose page gets no member id and no scripts. */
    public static final String LINK_FROM_APP_KEY = "linkFromApp";

    private FullWebViewFragment fullWebViewFragment;
    private Bundle mExtras;

    @Override
    public int getContentResourceID() {
        return R.layout.activity_full_web_view;
    }

    @Override
    public boolean showSponsorLogo() {
        return false;
    }

    @Override
    public void parseExtras(Bundle fragmentArgs) {
        super.parseExtras(fragmentArgs);
        // A non-null argument bundle is used as is, so the puts below write into that same object;
        // null gets an empty bundle so the puts always have a target.
        mExtras = (fragmentArgs != null) ? fragmentArgs : new Bundle();

        Uri uri = getIntent().getData();
        // Prefix match on the whole URI string; any other URI leaves the values that came in the
        // arguments untouched.
        if ((uri != null) && (uri.toString().startsWith(ElrenoConfig.getAuthenticatedDeepLinkScheme()))) {
            // getQueryParameter returns null for an absent parameter, and that null then replaces
            // any value the arguments held under this key.
            mExtras.putString(EXTERNAL_URL_KEY, uri.getQueryParameter("url"));
            mExtras.putString(REQUEST_HEADER_KEY, uri.getQueryParameter("requestHeader"));
            mExtras.putString(USER_AGENT_KEY, uri.getQueryParameter(DescriptorMetadataType.USER_AGENT.getDeepLinkArgName()));
        }
        // Written on every call, so it overrides any flag passed in the arguments.
        mExtras.putBoolean(LINK_FROM_APP_KEY, ElrenoNavigator.cameFromApp(getIntent()));

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        FragmentManager manager = getSupportFragmentManager();

        // A new fragment is built on each call through the overridable hook below, and it replaces
        // whatever the container already holds.
        fullWebViewFragment = generateWebviewFragment();
        // mExtras stays null only if parseExtras did not run before this point; the fragment then
        // gets no arguments.
        if (mExtras != null) {
            fullWebViewFragment.setArguments(mExtras);
        }

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragmentContainer, fullWebViewFragment);
        transaction.commit();
    }

    protected FullWebViewFragment generateWebviewFragment() {
        return new FullWebViewFragment();
    }

    @Override
    public void onBackPressed() {
        // Relies on onPostCreate having created the fragment; true means the web view consumed the
        // press and the activity stays open.
        if (fullWebViewFragment.navigateBack()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen at once instead of walking back through web history.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
