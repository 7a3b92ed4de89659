/*
 * Hosts the profile fragment declared in its layout, titles the action bar for profile editing,
 * and offers a logout menu item. Logout sends a sign-out analytics event and then unauthenticates,
 * and every activity result is handed on to the fragment.
 */
package elreno.module.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.melrera.elreno.core.R;

import elreno.domain.ElrenoGACategory;
import elreno.manager.AuthenticationManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.ModuleActivity;

/**
 * A screen that displays a profile screen
 *
 */
public class ProfileActivity extends ModuleActivity {

    private ProfileFragment mNewProfileFragment;

    private boolean mProfileFragmentResultReceived;

    @Override
    public int getContentResourceID() {
        return R.layout.new_profile_activity;
    }

    @Override
    public boolean showSponsorLogo() {
        return false;
    }

    @Override
    public String getGAScreenName() {
        return getString(R.string.ga_screen_settings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            // The title is set up only when the theme provides an action bar.
            initializeActivityTitleFromDeepLinkKey(getString(R.string.profile_edit_profile_title));
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment is looked up in onPostCreate, after onCreate has set the content layout
        // that declares it.
        mNewProfileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.newProfileFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.profile_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.profileLogout) {
            // The sign-out event is sent before unauthenticate, and returning true marks the item
            // as handled. Any other item falls through to the superclass.
            FirebaseAnalyticsManager.getInstance(this)
                    .sendGAEvent(this, R.string.ga_sign_out, ElrenoGACategory.LOGIN, 0);
            AuthenticationManager.getInstance().unauthenticate(this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is passed on so the fragment can react to
        // activities it started.
        mNewProfileFragment.onActivityResult(requestCode, resultCode, data);
    }
}
