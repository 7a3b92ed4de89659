package elreno.module.auth;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.AuthenticationRequest;

import elreno.manager.AuthenticationManager;
import elreno.module.main.ElrenoLogger;
import elreno.view.OnActionBarActionEnabledListener;

/**
 * Hosts LoginFragment and enables or disables the sign-in menu item as the fragment reports
 * whether both fields are filled. A successful sign-in is taken over by the listeners of
 * AuthenticationManager (SignInSelectionActivity below this screen).
 */
public class LoginActivity extends AuthActivity implements OnActionBarActionEnabledListener,
        AuthenticationManager.AuthenticationCallback {
    private LoginFragment mLoginFragment;
    private MenuItem mSignIn;
    /**
     * The last state the fragment reported, applied when the menu is created after the report.
     */
    private boolean mSignInEnabled;

    @Override
    public int getContentResourceID() {
        return R.layout.new_login_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        withTransparentToolbar(null, false);
        mLoginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.newLoginFragment);
        mLoginFragment.setOnActionBarActionEnabledListener(this);
    }

    @Override
    public String getGAScreenName() {
        return getString(R.string.ga_screen_sign_in);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_menu, menu);
        mSignIn = menu.findItem(R.id.signIn);
        mSignIn.setEnabled(mSignInEnabled);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.signIn) {
            login();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActionBarActionEnabled(boolean enabled) {
        mSignInEnabled = enabled;
        if (mSignIn != null) {
            mSignIn.setEnabled(enabled);
        }
    }

    /**
     * Also called from the fragment's keyboard send action.
     */
    public void login() {
        hideKeyboard();
        showProgress();
        AuthenticationRequest request = new AuthenticationRequest();
        request.username = mLoginFragment.getUserName().trim();
        request.secret = mLoginFragment.getPassword();
        AuthenticationManager.getInstance().authenticateAccount(getBaseContext(), request, this);
    }

    /**
     * Progress stays up while the listeners load the account and leave the sign-in screens.
     */
    @Override
    public void onAuthenticated() {
    }

    @Override
    public void onAuthenticationError(Throwable t) {
        hideProgress();
        ElrenoLogger.showGenericError(this, t);
    }

    @Override
    public void onUnauthorizedError(Throwable t) {
        hideProgress();
        ElrenoLogger.showPrettyError(this, t, R.string.login_invalid_credentials);
    }
}
