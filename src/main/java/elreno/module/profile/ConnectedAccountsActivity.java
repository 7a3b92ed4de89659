/*
 * Shows one row per provider, in the fixed order Facebook, Twitter, Google, each offering either
 * removal of the existing connection or linking a new one. Linking goes through the provider's own
 * sign-in. Facebook reports through the callback registered in onCreate, while Twitter and Google
 * return through onActivityResult, and each of these paths ends in addConnection, which sends the
 * token to AccountManager. Removal stores the provider in mRemovingType before the confirmation
 * dialog opens, and the dialog's callback reads it back. AccountManager answers on the listener
 * registered between onResume and onPause, which hides the progress and redraws the rows.
 */
package elreno.module.profile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.AccountConnection;
import com.melrera.elreno.fan360.account.AuthenticationConnectionRequest;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.AccountConnectionTokenProviderTypeCode;

import java.util.Arrays;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

import elreno.ElrenoConfig;
import elreno.manager.AccountManager;
import elreno.manager.ProfileUpdateType;
import elreno.module.ModuleActivity;
import elreno.module.main.ElrenoLogger;
import elreno.module.profile.dialog.ProfileConnectionChangeDialogFragment;
import elreno.util.GoogleSignInManager;
import elreno.util.TwitterUtil;

/**
 * Lists the Facebook, Twitter and Google connections of the account. A connected provider can be
 * removed after a confirmation; an unconnected one is linked by signing in with it, and its token
 * is added to the account. Both go through AccountManager, whose result refreshes the rows.
 */
public class ConnectedAccountsActivity extends ModuleActivity implements OnProfileUpdatedListener,
        ProfileConnectionChangeDialogFragment.OnConnectionRemovedListener {

    /**
     * Fixes which rows appear and their top-to-bottom order; bindRows walks this array for every
     * redraw.
     */
    private static final AccountConnectionTokenProviderTypeCode[] PROVIDERS = {
            AccountConnectionTokenProviderTypeCode.FACEBOOK,
            AccountConnectionTokenProviderTypeCode.TWITTER,
            AccountConnectionTokenProviderTypeCode.GOOGLE
    };

    /**
     * Container the provider rows are inflated into; it is emptied and refilled on each bind.
     */
    private ViewGroup mRows;
    /**
     * Takes the Facebook login results that onActivityResult forwards and passes them to the
     * callback registered in onCreate.
     */
    private CallbackManager mFacebookCallbackManager;
    /**
     * Starts Google sign-in; its result comes back under GOOGLE_SIGN_IN_REQUEST_CODE in
     * onActivityResult.
     */
    private GoogleSignInManager mGoogleSignInManager;
    /**
     * The provider whose removal is being confirmed.
     */
    private AccountConnectionTokenProviderTypeCode mRemovingType;

    @Override
    public int getContentResourceID() {
        return R.layout.connected_accounts_activity;
    }

    @Override
    public boolean showSponsorLogo() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeActivityTitleFromDeepLinkKey(getString(R.string.connected_accounts_title));
        mRows = findViewById(R.id.connectedAccountsContainer);

        // The callback stays registered until onDestroy, not just while resumed, because the
        // Facebook login screen pauses this activity and its result arrives when it returns.
        mFacebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A success that carries no token adds nothing and leaves the rows as they are.
                if (loginResult.getAccessToken() != null) {
                    // Only the token is kept; the local Facebook session is not needed.
                    LoginManager.getInstance().logOut();
                    addConnection(AccountConnectionTokenProviderTypeCode.FACEBOOK, loginResult.getAccessToken().getToken(), null);
                }
            }

            // Nothing to undo here: the Facebook connect path shows no progress until a token
            // reaches addConnection.
            @Override
            public void onCancel() {
            }

            // For the same reason only the error is shown, with no progress to hide.
            @Override
            public void onError(FacebookException error) {
                ElrenoLogger.showGenericError(ConnectedAccountsActivity.this, error);
            }
        });
        mGoogleSignInManager = new GoogleSignInManager(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while resumed, so results that arrive during a pause are
        // missed here; the bindRows call right after still redraws from the stored account.
        AccountManager.getInstance().addListener(this);
        bindRows();
    }

    @Override
    public void onPause() {
        AccountManager.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LoginManager.getInstance().unregisterCallback(mFacebookCallbackManager);
        super.onDestroy();
    }

    /**
     * Removing all views first keeps repeated calls from stacking duplicate rows; with no account
     * the list stays empty. A connected provider gets its user name and a remove button, an
     * unconnected one hides the user line and gets a connect button.
     */
    private void bindRows() {
        Account account = AccountManager.getInstance().getAccount();
        mRows.removeAllViews();
        if (account == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        for (AccountConnectionTokenProviderTypeCode type : PROVIDERS) {
            View row = inflater.inflate(R.layout.connected_account_row, mRows, false);
            TextView name = row.findViewById(R.id.connectedAccountName);
            TextView user = row.findViewById(R.id.connectedAccountUser);
            Button action = row.findViewById(R.id.connectedAccountAction);

            name.setText(getProviderName(type));
            AccountConnection connection = account.getConnectionByType(type);
            if (connection != null) {
                user.setText(connection.sourceUserName);
                user.setVisibility(View.VISIBLE);
                action.setText(R.string.connected_accounts_remove);
                // Each lambda captures the type of its own loop pass, so a button always acts on
                // the provider of its row.
                action.setOnClickListener(v -> confirmRemoval(type));
            } else {
                user.setVisibility(View.GONE);
                action.setText(R.string.connected_accounts_connect);
                action.setOnClickListener(v -> connect(type));
            }
            mRows.addView(row);
        }
    }

    @StringRes
    private int getProviderName(AccountConnectionTokenProviderTypeCode type) {
        // Any type other than FACEBOOK and TWITTER falls to the Google name.
        switch (type) {
            case FACEBOOK:
                return R.string.connected_accounts_facebook;
            case TWITTER:
                return R.string.connected_accounts_twitter;
            default:
                return R.string.connected_accounts_google;
        }
    }

    /**
     * Gives each provider's confirmation dialog its own fragment tag, with the same fallback to
     * Google as getProviderName.
     */
    private String getDialogTag(AccountConnectionTokenProviderTypeCode type) {
        switch (type) {
            case FACEBOOK:
                return ProfileConnectionChangeDialogFragment.FACEBOOK_TAG;
            case TWITTER:
                return ProfileConnectionChangeDialogFragment.TWITTER_TAG;
            default:
                return ProfileConnectionChangeDialogFragment.GOOGLE_TAG;
        }
    }

    private void confirmRemoval(AccountConnectionTokenProviderTypeCode type) {
        // Must be set before the dialog shows: onConnectionRemoved ignores the connection it
        // receives and removes by this type instead.
        mRemovingType = type;
        ProfileConnectionChangeDialogFragment dialog = ProfileConnectionChangeDialogFragment.newInstance(type,
                R.string.connected_accounts_remove_title, getProviderName(type));
        dialog.setOnConnectionRemovedListener(this);
        dialog.show(getSupportFragmentManager(), getDialogTag(type));
    }

    @Override
    public void onConnectionRemoved(AccountConnection connection) {
        // The progress is hidden by AccountManager's result on the profile listener.
        showProgress();
        AccountManager.getInstance().removeConnectionByType(this, mRemovingType);
    }

    /**
     * Facebook and Google show progress only once their token reaches addConnection; Twitter shows
     * it up front because its verifier and token exchange still follow.
     */
    private void connect(AccountConnectionTokenProviderTypeCode type) {
        switch (type) {
            case FACEBOOK:
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(ElrenoConfig.facebookPermissions()));
                break;
            case TWITTER:
                // Hidden again in onActivityResult, or by the connection result.
                showProgress();
                TwitterUtil.signInTwitter(this);
                break;
            case GOOGLE:
                mGoogleSignInManager.signInClicked();
                break;
        }
    }

    /**
     * The secret is null for Facebook and Google and set only for Twitter, whose access token
     * comes as a token and secret pair. The progress stays shown until the listener reports the
     * outcome.
     */
    private void addConnection(AccountConnectionTokenProviderTypeCode type, String token, String secret) {
        showProgress();
        AuthenticationConnectionRequest request = new AuthenticationConnectionRequest();
        request.tokenProvider = new ReferenceTerm<>(type);
        request.token = token;
        request.secret = secret;
        AccountManager.getInstance().addConnectionToAccount(this, request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TwitterUtil.TWITTER_REQUEST_CODE) {
            // The verifier is read only for result code 42 with data present; any other result, or
            // an empty verifier, ends the attempt silently by hiding the progress shown in
            // connect.
            String verifier = resultCode == 42 && data != null
                    ? data.getStringExtra(TwitterUtil.TWITTER_EXTRA_VERIFIER_KEY) : null;
            if (TextUtils.isEmpty(verifier)) {
                hideProgress();
            } else {
                requestTwitterAccessToken(verifier);
            }
        } else if (requestCode == GoogleSignInManager.GOOGLE_SIGN_IN_REQUEST_CODE) {
            // A null or unsuccessful result shows the oops message and adds nothing.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            GoogleSignInAccount googleAccount = result != null && result.isSuccess() ? result.getSignInAccount() : null;
            if (googleAccount != null) {
                // Google sends the server auth code as the token.
                addConnection(AccountConnectionTokenProviderTypeCode.GOOGLE, googleAccount.getServerAuthCode(), null);
            } else {
                ElrenoLogger.showOopsError(this);
            }
        } else {
            // Any other request code goes to Facebook's callback manager, which is how the
            // Facebook login reaches onSuccess, onCancel or onError.
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Trades the verifier for the access token off the main thread; the token and its secret are
     * then added as the Twitter connection.
     */
    private void requestTwitterAccessToken(String verifier) {
        new AsyncTask<String, Void, AccessToken>() {
            @Override
            protected AccessToken doInBackground(String... params) {
                try {
                    // Runs on a background thread since the exchange is a network call; a
                    // TwitterException becomes null so onPostExecute reports it.
                    return TwitterUtil.getTwitter().getOAuthAccessToken(TwitterUtil.getRequestToken(), params[0]);
                } catch (TwitterException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(AccessToken accessToken) {
                // onPostExecute runs on the main thread, so progress and dialogs can be touched
                // here; on success the progress stays shown while addConnection's request runs.
                if (accessToken == null) {
                    hideProgress();
                    ElrenoLogger.showPrettyError(ConnectedAccountsActivity.this, R.string.connected_accounts_twitter_failed);
                } else {
                    addConnection(AccountConnectionTokenProviderTypeCode.TWITTER, accessToken.getToken(), accessToken.getTokenSecret());
                }
            }
        }.execute(verifier);
    }

    @Override
    public void onProfileUpdateSucceeded(Account account) {
        // Both outcomes redraw the rows from AccountManager's account, so each button matches the
        // connections actually stored, whatever the request did.
        hideProgress();
        bindRows();
        ElrenoLogger.showSuccess(this, R.string.connected_accounts_updated);
    }

    @Override
    public void onProfileUpdateFailed(ProfileUpdateType type, Throwable throwable) {
        // The throwable may be null, as the listener contract allows.
        hideProgress();
        bindRows();
        ElrenoLogger.showGenericError(this, throwable);
    }
}
