/*
 * Lets the user add an email after a social sign-up left the account without one, then ends the
 * authentication flow. Save checks the trimmed address, builds a preferred personal Email and
 * hands it to AccountManager, with this screen registered as the listener. On success the flow is
 * finished; on failure progress is hidden and an error is shown, so the user can retry or skip.
 * Skip and Back go straight to finishAuthenticationFlow. The listener is removed on either outcome
 * and again in onDestroy.
 */
package elreno.module.auth;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.common.Email;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.EmailTypeCode;

import elreno.ResourceConstants;
import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.manager.ProfileUpdateType;
import elreno.module.main.ElrenoLogger;
import elreno.module.profile.OnProfileUpdatedListener;
import elreno.util.ProfileValidater;
import elreno.util.ResourceUtil;
import elreno.view.Filters;

/**
 * Shown right after a social sign-up created an account without an email. The user can add one as
 * the preferred personal email or skip; either way the authentication flow is then finished.
 */
public class PartialAccountCreatedActivity extends AuthActivity implements OnProfileUpdatedListener {
    private EditText mEmail;

    @Override
    public int getContentResourceID() {
        return R.layout.partial_account_created_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView body = findViewById(R.id.partialAccountBody);
        body.setText(getString(R.string.partial_account_body,
                ResourceUtil.getBrandedStringByName(this, ResourceConstants.Strings.TEAM_NAME)));

        mEmail = findViewById(R.id.partialAccountEmail);
        mEmail.setFilters(Filters.getEmailFilters());

        findViewById(R.id.partialAccountSaveButton).setOnClickListener(v -> saveEmail());
        findViewById(R.id.partialAccountSkipButton).setOnClickListener(v -> finishFlow());
    }

    @Override
    protected void onDestroy() {
        // Removes the listener if the screen is destroyed while an update is still pending.
        AccountManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Leaving this screen also finishes the flow, since the screens before it are gone.
     */
    @Override
    public void onBackPressed() {
        finishFlow();
    }

    private void saveEmail() {
        String email = mEmail.getText().toString().trim();
        // An invalid address shows the error on the field and keeps the user here without starting
        // a request.
        if (!ProfileValidater.isValidEmail(email)) {
            mEmail.setError(getString(R.string.partial_account_invalid_email));
            mEmail.requestFocus();
            return;
        }

        hideKeyboard();
        showProgress();
        Email preferredEmail = new Email();
        // The preferred flag marks this address as the account's main email.
        preferredEmail.type = new ReferenceTerm<>(EmailTypeCode.PERSONAL);
        preferredEmail.preferred = true;
        preferredEmail.email = email;

        AccountManager accountManager = AccountManager.getInstance();
        // Registered before the update starts so the outcome reaches this screen.
        accountManager.addListener(this);
        accountManager.updateEmail(this, preferredEmail);
    }

    private void finishFlow() {
        // Progress is shown while the flow manager finishes, and this method never hides it.
        showProgress();
        AuthenticationManager.getInstance().getAuthFlowManager().finishAuthenticationFlow(this);
    }

    @Override
    public void onProfileUpdateSucceeded(Account account) {
        AccountManager.getInstance().removeListener(this);
        finishFlow();
    }

    @Override
    public void onProfileUpdateFailed(ProfileUpdateType type, Throwable throwable) {
        // Unregistered here because saveEmail registers again on each attempt.
        AccountManager.getInstance().removeListener(this);
        hideProgress();
        ElrenoLogger.showGenericError(this, throwable);
    }
}
