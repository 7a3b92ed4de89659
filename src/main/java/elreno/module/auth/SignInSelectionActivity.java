/*
 * Hosts the sign-in/sign-up choice screen and turns a third-party login into an app session.
 * onCreate requests the login config, and only when it arrives is SignInSelectionFragment put into
 * the container and handed the shared Facebook callback pair. Provider results come back through
 * onActivityResult, and the Facebook callback lands there too. Each one becomes an
 * AuthenticationConnectionRequest sent to AuthenticationManager with this activity as the
 * callback. When the manager reports a session through authenticated(), the account is loaded and
 * the auth flow is completed. mTwitterRequest carries the provider of the latest result into
 * onAuthenticationError.
 */
package elreno.module.auth;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.melrera.fan360.error.Fan360Error;
import com.melrera.fan360.error.Fan360ErrorType;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.AuthenticationConnectionRequest;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.config.ConfigWrapper;
import com.melrera.elreno.fan360.config.LoginConfig;
import com.melrera.elreno.fan360.enums.AccountConnectionTokenProviderTypeCode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

import elreno.ElrenoConfig;
import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.module.ElrenoActivity;
import elreno.module.main.ElrenoLogger;
import elreno.service.CacheControl;
import elreno.service.ElrenoError;
import elreno.service.retrofit.RetrofitConfigService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.GoogleSignInManager;
import elreno.util.TwitterUtil;

/**
 * Acts as the manager's per-request callback, its global listener, and the Retrofit callback for
 * the login config request.
 */
public class SignInSelectionActivity extends AuthActivity implements AuthenticationManager.AuthenticationCallback,
        AuthenticationManager.AuthenticationListener, Callback<ConfigWrapper<LoginConfig>> {

    public static final String AUTHENTICATED_INTENT = "AuthenticatedIntent";
    public static final String IS_LOG_IN_KEY = "isLogInKey";
    public static final int RESULT_LOGIN_SKIP = 1;
    public static final String SIGN_IN_SELECTION_FRAG = "Sign In Selection Fragment";

    private CallbackManager mFacebookCallbackManager;
    private FacebookCallback<LoginResult> mFacebookCallback;
    private boolean mTwitterRequest;
    private AuthenticationManager mAuthManager;
    /**
     * Chooses whether the fragment shows the config's login page (true) or its sign-up page
     * (false). It defaults to false when the extra is absent.
     */
    protected boolean mIsLogin;
    /**
     * If an extra supplies this intent, onCreate passes it to the auth flow manager when it is set
     * by that time.
     */
    private Intent mAuthenticatedIntent;

    @Override
    public int getContentResourceID() {
        return R.layout.new_sign_in_selection_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only after this request succeeds. On failure the activity
        // finishes.
        requestTabConfig();
        mFacebookCallbackManager = CallbackManager.Factory.create();

        // One callback instance is shared with the fragment through setFacebookCallbacks, so
        // Facebook login results end up in authenticateFacebook here.
        mFacebookCallback = new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // need this check because the token can be null
                if (loginResult.getAccessToken() != null) {
                    // Logs the Facebook SDK out right away, so no Facebook session is kept on the
                    // device. Only the token from this result goes on to the app's own
                    // authentication.
                    LoginManager.getInstance().logOut();
                    authenticateFacebook(loginResult.getAccessToken());
                }
            }

            @Override
            public void onCancel() {
                //do nothing
            }

            @Override
            public void onError(FacebookException error) {
                ElrenoLogger.showGenericError(SignInSelectionActivity.this, error);
            }
        };
        // The listener registered here receives authenticated() once a session exists. onDestroy
        // removes it, and so does the account-load success path.
        mAuthManager = AuthenticationManager.getInstance();
        mAuthManager.addListener(this);

        if (mAuthenticatedIntent != null) {
            mAuthManager.getAuthFlowManager().setAuthenticatedIntent(mAuthenticatedIntent);
        }
    }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);
        if (extras != null) {
            mAuthenticatedIntent = extras.getParcelable(SignInSelectionActivity.AUTHENTICATED_INTENT);
            mIsLogin = extras.getBoolean(SignInSelectionActivity.IS_LOG_IN_KEY, false);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reset on every result, so it is true only for a Twitter result with code 42. Google and
        // Facebook results leave it false, and onAuthenticationError then closes the Facebook
        // session.
        mTwitterRequest = false;
        if (requestCode == TwitterUtil.TWITTER_REQUEST_CODE) {
            if (resultCode == 42) {
                mTwitterRequest = true;
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("access key")) {
                    // Progress shows before the background token exchange and is hidden on the
                    // null-token path or by the manager's error callbacks.
                    showProgress();

                    String twitterAccessKey = data.getExtras().getString("access key");
                    if (!TextUtils.isEmpty(twitterAccessKey)) {
                        AsyncTask<String, Void, AccessToken> task = new AsyncTask<String, Void, AccessToken>() {
                            @Override
                            protected AccessToken doInBackground(String... params) {
                                try {
                                    // Runs off the main thread and exchanges TwitterUtil's stored
                                    // request token plus the returned key for an access token. A
                                    // TwitterException or NullPointerException is turned into
                                    // null, which onPostExecute reports as an error.
                                    return TwitterUtil.getTwitter().getOAuthAccessToken(TwitterUtil.getRequestToken(), params[0]);
                                } catch (TwitterException e) {
                                    return null;
                                } catch (NullPointerException e) {
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(AccessToken accessToken) {
                                if (accessToken == null) {
                                    ElrenoLogger.showPrettyError(SignInSelectionActivity.this, "Token received is null", "Failed to get access token");
                                    hideProgress();
                                    return;
                                } else if (TextUtils.isEmpty(accessToken.getToken()) || TextUtils.isEmpty(accessToken.getTokenSecret())) {
                                    return;
                                }
                                AuthenticationConnectionRequest request = new AuthenticationConnectionRequest();
                                if (accessToken != null) {
                                    request.token = accessToken.getToken();
                                    request.secret = accessToken.getTokenSecret();
                                }
                                // Twitter sends both token and secret, while the Facebook and
                                // Google requests below carry only a token.
                                request.tokenProvider = new ReferenceTerm<>(AccountConnectionTokenProviderTypeCode.TWITTER);
                                mAuthManager.authenticateConnection(SignInSelectionActivity.this.getBaseContext(), request, SignInSelectionActivity.this);
                            }
                        };
                        task.execute(twitterAccessKey);
                    } else {
                        hideProgress();
                    }
                }

            } else {
                hideProgress();
            }



        } else if (requestCode == GoogleSignInManager.GOOGLE_SIGN_IN_REQUEST_CODE) {
            // A null or unsuccessful Google result and a missing account both end in the same
            // generic error.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                GoogleSignInAccount acc = result.getSignInAccount();
                if (acc != null) {
                    authenticateGoogle(acc);
                } else {
                    ElrenoLogger.showOopsError(this);
                }
            } else {
                ElrenoLogger.showOopsError(this);
            }
        } else if(requestCode == ElrenoActivity.ELRENO_INTENRAL_REQUEST && resultCode == RESULT_OK) {
            showProgress();
        } else {
            // Every other request code is given to the Facebook callback manager, which drives
            // mFacebookCallback for its own login results and ignores the rest.
            if (mFacebookCallbackManager != null) {
                mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAuthManager != null) {
            mAuthManager.removeListener(this);
        }
    }

    @Override
    public void onAuthenticated() {
    }

    @Override
    public void onAuthenticationError(Throwable e) {
        // Progress was shown by the provider path that started this request, so it is hidden
        // before any error is displayed.
        hideProgress();

        if (!mTwitterRequest) {
            closeFacebookActiveSession();
        }

        if (e instanceof ElrenoError) {
            ElrenoError elrenoError = (ElrenoError) e;
            // Inside a 409, only an invalid Twitter token gets its own message. Any other 409
            // falls through to the generic error below.
            if (elrenoError.getCode() == 409) { // Conflict

            Fan360Error error = elrenoError.getFan360Error();
            if (error != null && error.type == Fan360ErrorType.INVALID_TWITTER_TOKEN) {
                ElrenoLogger.showPrettyError(this, error, R.string.login_twitter_failed);
                return;
            }
            } else if (elrenoError.getCode() == 403 && mTwitterRequest) {
                ElrenoLogger.showPrettyError(this, elrenoError, R.string.signup_twitter_not_available);
                return;
            }
        }

        ElrenoLogger.showGenericError(this, e);
    }

    @Override
    public void onUnauthorizedError(Throwable e) {
        hideProgress();
        ElrenoLogger.showGenericError(this, e);
    }

    @Override
    public void unauthenticated(Context context) {
    }

    /**
     * Called through the listener once AuthenticationManager holds a session. The stored customer
     * id and session token are used to load the account before the flow is marked complete.
     */
    @Override
    public void authenticated(final Context context) {
        String customerId = mAuthManager.getAuthenticatedCustomerId(context);
        String sessionToken = mAuthManager.getSessionToken(context);
        AccountManager.getInstance().init(this, customerId, sessionToken, new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> response) {
                if(response.isSuccessful()) {
                    // Stops listening before completing the flow, so this activity gets no more
                    // authentication events while it hands control back.
                    mAuthManager.removeListener(SignInSelectionActivity.this);
                    mAuthManager.getAuthFlowManager().authenticationComplete(SignInSelectionActivity.this, true);
                } else {
                    // An unsuccessful HTTP response is sent to onFailure with a null throwable, so
                    // the user sees the same load error as a network failure.
                    this.onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<Account> call, Throwable t) {
                hideProgress();
                ElrenoLogger.showPrettyError(context, t, R.string.login_user_load_error);
            }
        });
    }

    private void requestTabConfig() {
        RetrofitConfigService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitConfigService.class);
        if (service != null) {
            // Asks for the organization's login config with the stale-revalidate cache policy, and
            // this activity gets the result. If no service is available, nothing is enqueued and
            // no fragment is shown.
            service.getLoginConfig(ElrenoConfig.organizationMnemonic(), CacheControl.DEFAULT_STALE_REVALIDATE).enqueue(this);
        }
    }

    private void closeFacebookActiveSession() {
        LoginManager.getInstance().logOut();
    }

    private void authenticateFacebook(com.facebook.AccessToken token) {
        showProgress();

        AuthenticationConnectionRequest request = new AuthenticationConnectionRequest();
        request.tokenProvider = new ReferenceTerm<>(AccountConnectionTokenProviderTypeCode.FACEBOOK);
        request.token = token.getToken();
        mAuthManager.authenticateConnection(this, request, this);
    }

    private void authenticateGoogle(GoogleSignInAccount googleAccount) {
        showProgress();

        AuthenticationConnectionRequest request = new AuthenticationConnectionRequest();
        request.tokenProvider = new ReferenceTerm<>(AccountConnectionTokenProviderTypeCode.GOOGLE);
        // The server auth code from the Google account is sent as the token, not an ID token.
        request.token = googleAccount.getServerAuthCode();

        mAuthManager.authenticateConnection(this, request, this);
    }

    @Override
    public void onResponse(Call<ConfigWrapper<LoginConfig>> call, Response<ConfigWrapper<LoginConfig>> response) {
        // The fragment is committed only once the activity is at least STARTED, because a commit
        // after the state is saved throws. Any failed check goes to onFailure and closes the
        // screen.
        if(response.isSuccessful() && response.body() != null && (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))) {
            SignInSelectionFragment fragment = SignInSelectionFragment.newInstance(response.body().config, mIsLogin);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.signInContainer, fragment, SIGN_IN_SELECTION_FRAG);
            transaction.commit();
            // commit() runs asynchronously, so the fragment's view may not exist yet.
            // setFacebookCallbacks stores the pair, and onCreateView registers it when the button
            // is created later.
            fragment.setFacebookCallbacks(mFacebookCallbackManager, mFacebookCallback);
        } else {
            this.onFailure(call, null);
        }
    }

    @Override
    public void onFailure(Call<ConfigWrapper<LoginConfig>> call, Throwable t) {
        ElrenoLogger.showPrettyError(getApplicationContext(), t, R.string.login_config_error);
        // Without a login config there are no buttons to show, so the activity closes after the
        // error.
        finish();
    }
}
