/*
 * Hosts LogInSignInLandingFragment in a fragment container and hands it the launching intent's
 * extras as arguments. parseExtras reads IS_APPLICATION_STARTUP. When it is true, onPostCreate
 * hides the up arrow and onCreateOptionsMenu shows the skip menu, whose item opens SkipActivity.
 */
package elreno.module.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melrera.elreno.core.R;

public class LogInSignInLandingActivity extends AuthActivity {

    /**
     * Extra keys. The fragment reads AUTHENTICATED_DEEP_LINK and LOGIN_MESSAGE from its arguments,
     * while IS_APPLICATION_STARTUP is read here in parseExtras.
     */
    public static final String AUTHENTICATED_DEEP_LINK = "authDeepLink";
    public static final String IS_APPLICATION_STARTUP = "IsApplicationStartup";
    public static final String LOGIN_MESSAGE = "SpecialMagicalMessage";

    /**
     * False unless the extras carry IS_APPLICATION_STARTUP set to true.
     */
    private boolean mIsApplicationStartup;

    @Override
    public int getContentResourceID() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new LogInSignInLandingFragment();
            // All extras are forwarded unchanged, including any deep link and message.
            fragment.setArguments(getIntent().getExtras());
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragmentContainer, fragment);
            fragmentTransaction.commit();
        }

        withTransparentToolbar(findViewById(R.id.fragmentContainer), false);
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            // The up arrow is hidden only for the startup flow; otherwise the bar keeps its
            // default.
            if (mIsApplicationStartup)
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void parseExtras(@Nullable Bundle extras) {
        super.parseExtras(extras);

        if (extras != null) {
            if (extras.containsKey(IS_APPLICATION_STARTUP)) {
                mIsApplicationStartup = extras.getBoolean(IS_APPLICATION_STARTUP, false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The skip menu is inflated only at startup, but true is returned either way, so the menu
        // is still shown, just empty.
        if (mIsApplicationStartup) {
            getMenuInflater().inflate(R.menu.sign_in_selection_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // See whether it was the skip option being selected
        if (item.getItemId() == R.id.skip) {
            startActivity(new Intent(this, SkipActivity.class));
            return true;
        }
        // Other items, such as home, are left to the parent's handling.
        return super.onOptionsItemSelected(item);
    }
}
