/*
 * Hosts the Presence SDK inside this activity. onCreate configures the shared SDK instance with a
 * branded key, client identifier and colors, and registers the activity as its config listener.
 * When configuration succeeds, that listener is removed and the SDK starts in the presenceSDKView
 * container with a nested login listener that passes login and logout events back to the activity.
 * After a successful login, member info is fetched and its do-not-sell flag is copied into the
 * stored account's opt-ins. The logout menu item shows only while the SDK reports a logged-in
 * user, and every logout callback, failed ones included, finishes the activity.
 */
package elreno.module.tm;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;

import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.domain.CloneableObject;
import com.melrera.elreno.fan360.enums.OptInChannelTypeCode;
import com.melrera.elreno.fan360.enums.OptInValueTypeCode;
import com.melrera.elreno.module.ticketmaster.R;
import com.ticketmaster.presencesdk.PresenceSDK;
import com.ticketmaster.presencesdk.login.PresenceSdkConfigListener;
import com.ticketmaster.presencesdk.login.PresenceSimpleLoginListener;
import com.ticketmaster.presencesdk.login.TMLoginApi;
import com.ticketmaster.presencesdk.login.UserInfoManager;

import elreno.ElrenoConfig;
import elreno.manager.AccountManager;
import elreno.providers.ElrenoConfigProvider;
import elreno.util.ResourceUtil;

public class PresenceSdkHostActivity extends AppCompatActivity implements PresenceSdkConfigListener {
    private static final String TAG = "com.melrera";

    /**
     * Assigned at the start of configurePresenceSDK, before any early return, so the menu methods
     * can call it even when configuration was skipped.
     */
    private PresenceSDK presenceSDK;
    /**
     * Created only once configuration succeeds; it keeps a reference back to this activity for
     * forwarding login events.
     */
    private PresenceLoginListener presenceLoginListener;
    private View layoutView;
    private Button signOutButton;
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_psdk_host);

        // Must run before anything uses presenceSDK, such as onPrepareOptionsMenu, which calls it
        // without a null check.
        configurePresenceSDK();

        // A null member changes nothing; the do-not-sell opt-in is synced once member info
        // arrives after login.
        updateDoNotSellFlag((UserInfoManager.MemberInfo) null);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Configure Ticketmaster SDK with
     * api key, client identifier and branding colors.
     */
    private void configurePresenceSDK() {
        presenceSDK = PresenceSDK.getPresenceSDK(getApplicationContext());

        String apiKey = ResourceUtil.getBrandedStringByName(this, "ticketmaster_api_key");
        // Returning here skips setConfig and listener registration, so the config callbacks never
        // fire and the SDK is never started.
        if (apiKey == null) {
            Log.w(PresenceSdkHostActivity.class.getName(), "Ticketmaster sdk api key is configured incorrectly");
            return;
        }

        ElrenoConfigProvider configProvider = ElrenoConfigProvider.getInstance(this);
        configProvider.getMainConfig();

        String clientIdentifier = ResourceUtil.getBrandedStringByName(this, "ticketmaster_client_identifier");
        if (clientIdentifier == null) {
            Log.e("TicketMaster", "Ticketmaster client identifier is configured incorrectly");
            return;
        }
        presenceSDK.setConfig(apiKey, clientIdentifier, true);
        // Registered after setConfig; the result arrives in onPresenceSdkConfigSuccessful or
        // onPresenceSdkConfigFailed below.
        presenceSDK.registerConfigListener(this);

        int callToActionColor = ElrenoConfig.callToActionColor(this);
        // ContextCompat.getColor resolves a color resource id, so actionBarBackground yields a
        // resource id, while the other two values are passed to the SDK as they are.
        int actionBarBackground = ContextCompat.getColor(this, ElrenoConfig.actionBarBackground(this));
        int callToActionHighlight = ElrenoConfig.callToActionHighlight(this);

        presenceSDK.setBrandingColors(callToActionColor, actionBarBackground, callToActionHighlight);
    }

    /**
     * Does nothing when no account is stored or no member info is given. Otherwise it changes a
     * clone of the account and hands that clone to updateAccount.
     */
    private void updateDoNotSellFlag(final UserInfoManager.MemberInfo info) {
        AccountManager accountManager = AccountManager.getInstance();
        CloneableObject cloneableAccount = accountManager.getAccount();
        // Both checks are needed: the onCreate call passes null, and there may be no stored
        // account. Changes are made on the clone and only reach the manager through updateAccount.
        if (cloneableAccount != null && info != null) {
            Account account = (Account) cloneableAccount.clone();
            OptInValueTypeCode value;
            value = getOptInValueFromMember(info);
            account.setOptInByType(OptInChannelTypeCode.TICKETMASTER_DO_NOT_SELL, value);
            accountManager.updateAccount(this, account);
        }
    }

    private OptInValueTypeCode getOptInValueFromMember(UserInfoManager.MemberInfo info) {
        OptInValueTypeCode value;
        // A null info or a false flag both map to FALSE; only a member whose doNotSellFlag() is
        // true maps to TRUE.
        if (info != null && info.doNotSellFlag()) {
            value = OptInValueTypeCode.TRUE;
        } else {
            value = OptInValueTypeCode.FALSE;
        }
        return value;
    }

    // PresenceSdkConfigListener
    @Override
    public void onPresenceSdkConfigSuccessful() {
        // The listener is removed before start, so a later config result does not reach this
        // activity and start the SDK a second time.
        presenceSDK.unregisterConfigListener(PresenceSdkHostActivity.this);
        presenceLoginListener = new PresenceLoginListener(this);
        presenceSDK.start(this, R.id.presenceSDKView, presenceLoginListener);
    }

    @Override
    public void onPresenceSdkConfigFailed(String errorMessage) {
        Log.d(TAG, "onPresenceSdkConfigFailed() called with: errorMessage = [" + errorMessage + "]");
        // After a failure the SDK is not started, so the presenceSDKView container stays empty.
        presenceSDK.unregisterConfigListener(this);
    }

    private void showLoading() {
        // The dialog is built once and reused on later calls; it cannot be cancelled by back press
        // or by touching outside.
        if (progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_loading_view, null);
            builder.setView(view);
            builder.setCancelable(false);
            progressDialog = builder.create();
            progressDialog.setCanceledOnTouchOutside(false);
        }

        progressDialog.show();
    }

    // Callback from PresenceLoginListener
    public void userLoggedIn(TMLoginApi.BackendName backendName, boolean status) {
        // A failed login (status false) does nothing. Member info arrives asynchronously, and only
        // then is the opt-in updated.
        if (status) {
            presenceSDK.getMemberInfo(backendName, new PresenceSDK.MemberInfoCompletionCallback() {
                @Override
                public void onMemberInfoLoaded(UserInfoManager.MemberInfo memberInfo, String s) {
                    updateDoNotSellFlag(memberInfo);
                }
            });
        }
    }

    public void userLoggedOut(TMLoginApi.BackendName backendName, boolean status) {
        // The status is ignored, so a failed logout closes the activity just like a successful
        // one.
        finish();
    }

    /**
     * Static, so it holds no implicit outer reference; each override calls the base implementation
     * first and then forwards to hostActivity.
     */
    static class PresenceLoginListener extends PresenceSimpleLoginListener {
        final PresenceSdkHostActivity hostActivity;

        PresenceLoginListener(PresenceSdkHostActivity activity) {
            hostActivity = activity;
        }

        @Override
        public void onLoginSuccessful(final TMLoginApi.BackendName backendName, final String jsonData) {
            super.onLoginSuccessful(backendName, jsonData);
            hostActivity.userLoggedIn(backendName, true);
        }

        @Override
        public void onLoginFailed(final TMLoginApi.BackendName backendName, final String jsonError) {
            super.onLoginFailed(backendName, jsonError);
            hostActivity.userLoggedIn(backendName, false);
        }

        @Override
        public void onLogoutSuccessful(final TMLoginApi.BackendName backendName) {
            super.onLogoutSuccessful(backendName);
            hostActivity.userLoggedOut(backendName, true);
        }

        @Override
        public void onLogoutAllSuccessful() {
            super.onLogoutAllSuccessful();
            // Logging out of all backends finishes directly, without going through userLoggedOut.
            hostActivity.finish();
        }

        @Override
        public void onLogoutFailed(final TMLoginApi.BackendName backendName, final String jsonError) {
            super.onLogoutFailed(backendName, jsonError);
            hostActivity.userLoggedOut(backendName, false);
        }

        @Override
        public void onTokenRefreshed(final TMLoginApi.BackendName backendName, final String bearerToken) {
            super.onTokenRefreshed(backendName, bearerToken);
        }

        @Override
        public void onRefreshTokenFailed(final TMLoginApi.BackendName backendName) {
            super.onRefreshTokenFailed(backendName);
        }

        @Override
        public void onLoginWindowDidDisplay(final TMLoginApi.BackendName backendName) {
            super.onLoginWindowDidDisplay(backendName);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.auth_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem logoutItem = menu.findItem(R.id.action_logout);
        // Re-evaluated whenever the menu is prepared, so the logout item tracks the SDK's current
        // login state.
        logoutItem.setVisible(presenceSDK.isLoggedIn());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_logout) {
            presenceSDK.logOut();
        } else if (id == R.id.action_home) {
            finish();
        }

        // Returning true for every item, handled or not, means unhandled items are never passed on
        // to the superclass.
        return true;
    }
}
