/*
 * Shows the Presence SDK as an events screen, with the activity itself acting as the SDK's login
 * listener. onCreate configures the shared SDK with a branded key and client identifier, a light
 * theme and a single call-to-action color, and registers a config listener held in a field. That
 * listener starts the SDK in the presenceSDK container once configuration succeeds, and it is
 * unregistered on pause. Member info from a login or a member update becomes the stored account's
 * do-not-sell opt-in; the other login callbacks are empty.
 */
package elreno.module.tm;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.config.MainElrenoConfig;
import com.melrera.elreno.fan360.domain.CloneableObject;
import com.melrera.elreno.fan360.enums.OptInChannelTypeCode;
import com.melrera.elreno.fan360.enums.OptInValueTypeCode;
import com.melrera.elreno.module.ticketmaster.R;
import com.ticketmaster.presencesdk.PresenceSDK;
import com.ticketmaster.presencesdk.login.PresenceLoginListener;
import com.ticketmaster.presencesdk.login.PresenceSdkConfigListener;
import com.ticketmaster.presencesdk.login.TMLoginApi;
import com.ticketmaster.presencesdk.login.UserInfoManager;
import com.ticketmaster.presencesdk.util.PresenceSdkTheme;

import elreno.ElrenoConfig;
import elreno.manager.AccountManager;
import elreno.module.main.ElrenoLogger;
import elreno.providers.ElrenoConfigProvider;
import elreno.util.ResourceUtil;

public class TicketmasterEventsActivity extends AppCompatActivity implements PresenceLoginListener {

    private PresenceSDK presenceSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.events_activity);

        configurePresenceSDK();

        // Runs even when configurePresenceSDK returned early, which works because presenceSDK is
        // assigned before any check.
        presenceSDK.setTheme(PresenceSdkTheme.LIGHT);

        updateDoNotSellFlag((UserInfoManager.MemberInfo) null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registration happens only in onCreate, so once the activity has paused, a config result
        // that arrives later does not launch the SDK.
        presenceSDK.unregisterConfigListener(configListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Checked after super has handled back, so the activity closes once no fragment entries
        // remain.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    /**
     * Configure Ticketmaster SDK with
     * api key, client identifier and branding color.
     */
    private void configurePresenceSDK() {
        presenceSDK = PresenceSDK.getPresenceSDK(getApplicationContext());

        String apiKey = ResourceUtil.getBrandedStringByName(this, "ticketmaster_api_key");
        if (apiKey == null) {
            // Returns before setConfig and registration, so the SDK is never configured or started
            // and the container stays empty.
            ElrenoLogger.showGenericError(this, "Ticketmaster sdk api key is configured incorrectly");
            return;
        }

        ElrenoConfigProvider configProvider = ElrenoConfigProvider.getInstance(this);
        MainElrenoConfig mainElrenoConfig = configProvider.getMainConfig();

        String clientIdentifier = ResourceUtil.getBrandedStringByName(this, "ticketmaster_client_identifier");
        // The third argument is true when no main config is loaded, and otherwise follows
        // tmNewAccountManager. For example, a config with tmNewAccountManager false passes false.
        presenceSDK.setConfig(apiKey, clientIdentifier, mainElrenoConfig == null || mainElrenoConfig.tmNewAccountManager);
        presenceSDK.registerConfigListener(configListener);

        int callToActionColor = ElrenoConfig.callToActionColor(this);
        presenceSDK.setBrandingColor(callToActionColor);
    }

    private void launchPresenceSDK() {
        // The activity itself receives the login callbacks.
        presenceSDK.start(this, R.id.presenceSDK, this);
    }

    @Override
    public void onLoginSuccessful(TMLoginApi.BackendName backendName, String s) {
        // The member info result is applied asynchronously through updateDoNotSellFlag.
        presenceSDK.getMemberInfo(backendName, new PresenceSDK.MemberInfoCompletionCallback() {
            @Override
            public void onMemberInfoLoaded(UserInfoManager.MemberInfo memberInfo, String s) {
                updateDoNotSellFlag(memberInfo);
            }
        });
    }

    @Override
    public void onCacheCleared() {   
    }

    @Override
    public void onLoginWindowDidDisplay(TMLoginApi.BackendName backendName) {
        
    }

    @Override
    public void onLogoutFailed(TMLoginApi.BackendName backendName, String s) {
        
    }

    @Override
    public void onLogoutSuccessful(TMLoginApi.BackendName backendName) {
        
    }

    @Override
    public void onLoginCancelled(TMLoginApi.BackendName backendName) {
        
    }

    @Override
    public void onLoginFailed(TMLoginApi.BackendName backendName, String s) {
        
    }

    @Override
    public void onLogoutAllSuccessful() {
        
    }

    @Override
    public void onLoginMethodUsed(TMLoginApi.BackendName backendName, TMLoginApi.LoginMethod loginMethod) {
        
    }

    @Override
    public void onTokenRefreshed(TMLoginApi.BackendName backendName, String s) {
        
    }

    @Override
    public void onRefreshTokenFailed(TMLoginApi.BackendName backendName) {
        
    }

    @Override
    public void onLoginForgotPasswordClicked(TMLoginApi.BackendName backendName) {
        
    }

    @Override
    public void onMemberUpdated(TMLoginApi.BackendName backendName, UserInfoManager.MemberInfo memberInfo) {
        // Member updates reach the same opt-in sync as logins, so a changed flag is copied without
        // a new login.
        updateDoNotSellFlag(memberInfo);
    }

    /**
     * Does nothing when no account is stored or no member info is given. Otherwise it updates the
     * opt-in on a clone of the account.
     */
    private void updateDoNotSellFlag(UserInfoManager.MemberInfo info) {
        AccountManager accountManager = AccountManager.getInstance();
        CloneableObject cloneableAccount = accountManager.getAccount();
        // Null info, as passed from onCreate, or no stored account leaves the account untouched.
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
        // Null info or a false flag gives FALSE; only a true doNotSellFlag() gives TRUE.
        if (info != null && info.doNotSellFlag()) {
            value = OptInValueTypeCode.TRUE;
        } else {
            value = OptInValueTypeCode.FALSE;
        }
        return value;
    }

    /**
     * Created with the activity, so the same instance registered in configurePresenceSDK is the
     * one onPause unregisters.
     */
    private final PresenceSdkConfigListener configListener = new PresenceSdkConfigListener() {
        @Override
        public void onPresenceSdkConfigSuccessful() {
            launchPresenceSDK();
        }

        @Override
        public void onPresenceSdkConfigFailed(String s) {
        }
    };
}
