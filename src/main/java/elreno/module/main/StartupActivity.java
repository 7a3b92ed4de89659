/*
 * Decides where the app goes at launch. Once the location permission is settled, init resets
 * cached configuration and remembers any launch URI as the intent to open after authentication. It
 * then loads the signed-in customer's account, starts the intro or login screens, or finishes the
 * auth flow straight away. The activity registers as an AuthenticationManager listener when it
 * starts a login screen, and removes itself on pause and after a successful account load. Login
 * screens return through onActivityResult, where any outcome other than result code 1 finishes the
 * activity.
 */
package elreno.module.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.PermissionChecker;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.OS;
import elreno.initializers.ElrenoLocationInitializer;
import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.module.BaseElrenoActivity;
import elreno.module.auth.IntroSlidesActivity;
import elreno.module.auth.LogInSignInLandingActivity;
import elreno.module.main.view.ElrenoInitializeErrorDialog;
import elreno.providers.ElrenoConfigProvider;
import elreno.service.ElrenoError;
import elreno.setting.ElrenoSettings;
import elreno.util.PermissionsUtil;

public class StartupActivity extends BaseElrenoActivity implements AuthenticationManager.AuthenticationListener {

    /**
     * Used both as the request code for the login screens and as the result code they must return
     * for startup to continue.
     */
    private static final int LOGIN_REQUEST_CODE = 1;

    /**
     * Null until init runs, which waits for the permission flow.
     */
    private AuthenticationManager mAuthManager;
    /**
     * VIEW intent for the URI the activity was launched with, or null.
     */
    private Intent mRedirectIntent;


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Without the fine location grant, init is deferred until onRequestPermissionsResult; with
        // it, init runs here at once.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PermissionChecker.PERMISSION_GRANTED) {
            // This request code must match the check in onRequestPermissionsResult, or location
            // setup never runs after a grant.
            PermissionsUtil.showPermissionsRequestMessage(this, Manifest.permission.ACCESS_FINE_LOCATION,
                    R.string.location_permission_message_proxy, PermissionsUtil.LOCATION_REQUEST_CODE);
        } else {
            init();
        }
    }

    public void init() {
        if (!OS.hasLollipopLevel21()) {
            //disable firebase from OS earlier than Lollipop
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        }

        ElrenoConfigProvider.clear();
        mAuthManager = AuthenticationManager.getInstance();

        // Opened with data: redirect to it after authentication
        if (getIntent() != null && getIntent().getData() != null) {
            // Rebuilt as a plain VIEW intent on the same URI. First launch is cleared, so only the
            // terms check below can still send such a launch to the login screens.
            mRedirectIntent = new Intent(Intent.ACTION_VIEW, getIntent().getData());
            ElrenoSettings.INSTANCE.setApplicationFirstLaunch(this, false);
        }

        // Must be set before the branch below, since each branch can end the auth flow right away.
        mAuthManager.getAuthFlowManager().setAuthenticatedIntent(getDefaultIntent());
        // Order: an authenticated session loads the account; otherwise a first launch or
        // unaccepted terms shows the login screens; otherwise the auth flow is finished directly.
        if (mAuthManager.isAuthenticated(this)) {
            authenticated(this);
        } else if (ElrenoSettings.INSTANCE.isApplicationFirstLaunch(this) || !ElrenoSettings.INSTANCE.hasAcceptedTerms(this)) {
            showLoginActivity();
        } else {
            showMainActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location setup runs only on a grant for the location request code, but init runs for
        // every result, so startup continues even when permission is denied.
        if (grantResults.length > 0 && requestCode == PermissionsUtil.LOCATION_REQUEST_CODE
                && grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
            ElrenoLocationInitializer.initialize(this);
        }
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null when paused before init ran, for example while the permission prompt is showing.
        if (mAuthManager != null) {
            mAuthManager.removeListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Startup continues only when this request comes back with result code 1; cancellation or
        // any other code finishes the activity.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == LOGIN_REQUEST_CODE) {
            showMainActivity();
        } else {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showLoginActivity() {
        // Registered so that a sign-in during the login screens calls authenticated on this
        // activity.
        mAuthManager.addListener(this);
        // Unaccepted terms start with the intro slides; otherwise the login landing screen opens,
        // flagged as shown at startup.
        if (!ElrenoSettings.INSTANCE.hasAcceptedTerms(this)) {
            startActivityForResult(new Intent(this, IntroSlidesActivity.class), LOGIN_REQUEST_CODE);
        } else {
            startActivityForResult(new Intent(this, LogInSignInLandingActivity.class)
                    .putExtra("IsApplicationStartup", true), LOGIN_REQUEST_CODE);
        }
    }

    private void showMainActivity() {
        // Skipped when the activity is already finishing.
        if (!isFinishing()) {
            mAuthManager.getAuthFlowManager().finishAuthenticationFlow(this);
        }

    }

    private Intent getDefaultIntent() {
        // A redirect intent if we have one, otherwise let the auth flow manager use the standard home page.
        Intent redirectIntent = null;
        if (mRedirectIntent != null) {
            redirectIntent = mRedirectIntent;
        }
        return redirectIntent;
    }

    @Override
    public void authenticated(final Context context) {
        final String customerId = mAuthManager.getAuthenticatedCustomerId(this);
        final String sessionToken = mAuthManager.getSessionToken(this);
        // Loads the account for the current session; the callback either completes the auth flow
        // or reports the error.
        AccountManager.getInstance().init(this, customerId, sessionToken, new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> response) {
                if (response.isSuccessful()) {
                    // The activity may have finished while the request was in flight, and then
                    // nothing more is done.
                    if (isFinishing()) {
                        return;
                    }
                    mAuthManager.removeListener(StartupActivity.this);
                    mAuthManager.getAuthFlowManager().
                            authenticationComplete(StartupActivity.this, false);
                } else {
                    // Debug output only, since showDebugMessage shows no toast. onFailure is then
                    // called with a null throwable, which leads to the error dialog.
                    ElrenoLogger.showDebugMessage(context, response);
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<Account> call, Throwable t) {
                // Doesn't make any sense to show the error dialog if activity is not
                // in resumed state, since it is not showing.
                if (!elrenoIsResumed()) {
                    return;
                }
                // If the session expired, relaunch the login, otherwise let the error dialog handle the error.
                if (t != null && t instanceof ElrenoError &&
                        ((ElrenoError) t).isSessionExpiredError()) {
                    ElrenoLogger.showPrettyError(context, t, R.string.login_user_load_error);
                    AuthenticationManager.getInstance().unauthenticate(context);
                } else {
                    // Handles errors other than an expired session, including the null throwable
                    // passed on from onResponse.
                    ElrenoInitializeErrorDialog.newInstance(t).show(getSupportFragmentManager(), "initErrorDialog");
                }
            }
        });
    }

    /**
     * No action is taken on sign-out.
     */
    @Override
    public void unauthenticated(Context context) {
    }

}
