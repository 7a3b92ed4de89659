/*
 * Signs a fan up or in against the account service and handles password reset and change requests,
 * each through an asynchronous Retrofit call built from RetrofitFan360ServiceProvider with the
 * organization mnemonic from ElrenoConfig. On a successful sign-up or sign-in, the returned fan id
 * and session token are written to ElrenoSettings, then the caller's AuthenticationCallback runs,
 * then, unless shouldNotify is false, the registered AuthenticationListeners are told on a task
 * posted to a Handler. isAuthenticated and the getters read the stored values back, so they
 * reflect whatever the last successful call saved. A shared instance is created lazily by
 * getInstance and dropped by unauthenticate.
 */
package elreno.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.AccountChangePasswordRequest;
import com.melrera.elreno.fan360.account.AccountResponse;
import com.melrera.elreno.fan360.account.AuthenticationConnectionRequest;
import com.melrera.elreno.fan360.account.AuthenticationRequest;
import com.melrera.elreno.fan360.account.PasswordResetRequest;

import java.util.HashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import elreno.ElrenoConfig;
import elreno.manager.authentication.DefaultAuthenticationListener;
import elreno.service.ElrenoError;
import elreno.service.retrofit.RetrofitAccountService;
import elreno.service.retrofit.callback.ElrenoRetrofitErrorCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.setting.ElrenoSettings;

/**
 * Holds the active fan's sign-in state, sends account requests and tells registered listeners when
 * that state changes. The fan id and session token are kept in ElrenoSettings, not in this
 * object.
 */
public class AuthenticationManager {

    /**
     * Set to null by unauthenticate, so the next getInstance call builds a fresh manager with only
     * the default listener registered.
     */
    private static AuthenticationManager sAuthManager;

    /**
     * A HashSet, so adding the same listener twice keeps one entry, and removing an absent one
     * does nothing.
     */
    private Set<AuthenticationListener> mListeners = new HashSet<>();

    /**
     * Built on the first getAuthFlowManager call and kept for the life of this manager instance.
     */
    private AuthenticationFlowManager mFlowManager;

    /**
     * Both methods are called from a task posted to a Handler and always receive the application
     * context, not the context passed to the request.
     */
    public interface AuthenticationListener {
        void authenticated(Context context);
        void unauthenticated(Context context);
    }

    /**
     * Per-request result for account creation and sign-in; onUnauthorizedError gets only an
     * ElrenoError with code 401, onAuthenticationError every other failure.
     */
    public interface AuthenticationCallback {
        void onAuthenticated();
        void onAuthenticationError(Throwable e);
        void onUnauthorizedError(Throwable e);
    }

    public interface ResetPasswordCallback {
        void onPasswordReset(boolean changed, Throwable e);
        void onPasswordResetError(Throwable e);
    }

    /**
     * For changePassword, an ElrenoError with code 401 is reported as onPasswordInvalid, any other
     * failure as onPasswordChangedError, and success as onPasswordChanged(true).
     */
    public interface ChangePasswordCallback {
        void onPasswordChanged(boolean changed);
        void onPasswordInvalid();
        void onPasswordChangedError();
    }

    public interface VerifyPasswordCallback {
        void verified(boolean isVerified);
    }

    /**
     * Every instance, including each one getInstance rebuilds after unauthenticate, starts with
     * the DefaultAuthenticationListener singleton registered.
     */
    public AuthenticationManager() {
        addListener(DefaultAuthenticationListener.getInstance());
    }

    public static AuthenticationManager getInstance() {
        if (sAuthManager == null) {
            sAuthManager = new AuthenticationManager();
        }

        return sAuthManager;
    }

    /**
     * Null is ignored here and in removeListener rather than stored or looked up.
     */
    public void addListener(AuthenticationListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeListener(AuthenticationListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public AuthenticationFlowManager getAuthFlowManager() {
        if (mFlowManager == null) {
            mFlowManager = new AuthenticationFlowManager();
        }
        return mFlowManager;
    }

    /**
     * Notifying overload: listeners are told after a successful creation.
     */
    public void createAccount(Context context, Account request,
                              AuthenticationCallback callback) {
        createAccount( context, request, callback, true);
    }

    /**
     * A null request throws IllegalArgumentException before any network call; context is needed
     * both to build the service and, later in the callback, to store the credentials.
     */
    public void createAccount( final Context context, Account request,
                               final AuthenticationCallback callback, final boolean shouldNotify) {
        if (request == null) {
            throw new IllegalArgumentException("Account object is null");
        }

        RetrofitAccountService api = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitAccountService.class);
        Call<AccountResponse> call = api.createMember( ElrenoConfig.organizationMnemonic(), request);
        call.enqueue(new ElrenoRetrofitErrorCallback<AccountResponse>(null) {
            @Override
            protected void onSuccess(Call<AccountResponse> call, Response<AccountResponse> response) {
                // The id and token are stored before the callback runs, so isAuthenticated already
                // returns true inside onAuthenticated when both are non-empty.
                AccountResponse account = response.body();
                ElrenoSettings.INSTANCE.setActiveFanId(context, account.id);
                ElrenoSettings.INSTANCE.setActiveFanAuthToken(context, account.sessionToken);
                if (callback != null) {
                    callback.onAuthenticated();
                }

                // With shouldNotify false, only the caller's callback learns of the sign-in;
                // registered listeners hear nothing.
                if (shouldNotify) {
                    notifyAuthenticated(context);
                }
            }

            @Override
            public void onFailure(Call<AccountResponse> call, Throwable t) {
                // Only an ElrenoError with code 401 counts as unauthorized. Any other failure,
                // including a null throwable, goes to onAuthenticationError. With a null callback,
                // the failure is dropped.
                if (t != null && t instanceof ElrenoError && ((ElrenoError) t).getCode() == 401
                        && callback != null) {
                    callback.onUnauthorizedError(t);
                } else if (callback != null) {
                    callback.onAuthenticationError(t);
                }
            }
        });
    }

    public void authenticateConnection( final Context context,
                                        AuthenticationConnectionRequest request,
                                        AuthenticationCallback callback) {
        authenticateConnection( context, request, callback, true);
    }

    /**
     * Same success and failure handling as createAccount, for a connection request instead of a
     * new account.
     */
    public void authenticateConnection( final Context context,
                                        AuthenticationConnectionRequest request,
                                        final AuthenticationCallback callback,
                                        final boolean shouldNotify) {
        if (request == null) {
            throw new IllegalArgumentException("Request is null");
        }

        RetrofitAccountService api = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitAccountService.class);
        Call<Account> call = api.authenticateConnection( ElrenoConfig.organizationMnemonic(), request);
        call.enqueue(new ElrenoRetrofitErrorCallback<Account>(null) {
            @Override
            protected void onSuccess(Call<Account> call, Response<Account> response) {
                Account account = response.body();
                // Runs before the new id and token are stored; of the three sign-in paths only
                // this one clears the provider cache.
                RetrofitFan360ServiceProvider.clearCache();
                ElrenoSettings.INSTANCE.setActiveFanId(context, account.id);
                ElrenoSettings.INSTANCE.setActiveFanAuthToken(context, account.sessionToken);
                if (callback != null) {
                    callback.onAuthenticated();
                }

                if (shouldNotify) {
                    notifyAuthenticated(context);
                }
            }

            @Override
            public void onFailure(Call<Account> call, Throwable t) {
                if (t != null && t instanceof ElrenoError && ((ElrenoError) t).getCode() == 401
                        && callback != null) {
                    callback.onUnauthorizedError(t);
                } else if (callback != null) {
                    callback.onAuthenticationError(t);
                }
            }
        });
    }

    public void authenticateAccount( final Context context,
                                                  AuthenticationRequest request,
                                                  AuthenticationCallback callback) {
        authenticateAccount( context, request, callback, true);
    }

    /**
     * Signs in an existing member; a null request throws before any call, and results are routed
     * exactly as in createAccount.
     */
    public void authenticateAccount(final Context context, AuthenticationRequest request,
                                                 final AuthenticationCallback callback, final boolean shouldNotify) {
        if (request == null) {
            throw new IllegalArgumentException("Request is null");
        }

        RetrofitAccountService api = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitAccountService.class);
        Call<Account> call = api.authenticateMember( ElrenoConfig.organizationMnemonic(), request);
        call.enqueue(new ElrenoRetrofitErrorCallback<Account>(null) {
            @Override
            protected void onSuccess(Call<Account> call, Response<Account> response) {
                Account account = response.body();
                ElrenoSettings.INSTANCE.setActiveFanId(context, account.id);
                ElrenoSettings.INSTANCE.setActiveFanAuthToken(context, account.sessionToken);
                if (callback != null) {
                    callback.onAuthenticated();
                }

                if (shouldNotify) {
                    notifyAuthenticated(context);
                }
            }

            @Override
            public void onFailure(Call<Account> call, Throwable t) {
                if (t != null && t instanceof ElrenoError && ((ElrenoError) t).getCode() == 401
                        && callback != null) {
                    callback.onUnauthorizedError(t);
                } else if (callback != null) {
                    callback.onAuthenticationError(t);
                }
            }
        });
    }

    /**
     * A null or empty username throws IllegalArgumentException before any call; callback must be
     * non-null, because both the success and failure paths call it directly.
     */
    public void createPasswordResetRequest(Context context, String username,
                                           final ResetPasswordCallback callback) {
        if (TextUtils.isEmpty(username)) {
            throw new IllegalArgumentException("Email string is null or empty");
        }
        RetrofitAccountService api = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitAccountService.class);
        PasswordResetRequest request = new PasswordResetRequest();
        request.username = username;
        Call<ResponseBody> call = api.createPasswordResetRequest( ElrenoConfig.organizationMnemonic(), request);
        call.enqueue(new ElrenoRetrofitErrorCallback<ResponseBody>(null) {
            @Override
            protected void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                callback.onPasswordReset(true, null);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A 404 ElrenoError is passed as onPasswordReset(false, t) instead of an error, so
                // callers can tell it apart from other failures such as network errors.
                if (t != null && t instanceof ElrenoError && ((ElrenoError) t).getCode() == 404) {
                    callback.onPasswordReset(false, t);
                } else {
                    callback.onPasswordResetError(t);
                }
            }
        });
    }

    /**
     * The notification is only posted here, so it runs after the shared reference is cleared,
     * still using this instance's listeners; the id and token in ElrenoSettings are not touched by
     * this method.
     */
    public void unauthenticate( Context context) {
        notifyUnauthenticated(context);
        sAuthManager = null;
    }

    /**
     * True only when both stored values are non-null and non-empty; for example a stored fan id
     * with an empty token counts as signed out.
     */
    public boolean isAuthenticated( Context context) {
        String fanId = getAuthenticatedCustomerId(context);
        String token = getSessionToken(context);
        return !TextUtils.isEmpty(fanId) && !TextUtils.isEmpty(token);
    }

    public String getAuthenticatedCustomerId( Context context) {
        return ElrenoSettings.INSTANCE.getActiveFanId(context);
    }

    public String getSessionToken( Context context) {
        return ElrenoSettings.INSTANCE.getActiveFanAuthToken(context);
    }

    /**
     * new Handler() uses the Looper of the calling thread, here the thread the Retrofit callback
     * runs on; a thread without a Looper makes the constructor throw.
     */
    private void notifyAuthenticated( final Context context) {
        new Handler().post( () -> {
            // The copy is taken when the task runs, so a listener that adds or removes listeners
            // from its callback does not disturb this loop.
            Set<AuthenticationListener> listeners = new HashSet<>(mListeners);
            for (AuthenticationListener l : listeners) {
                l.authenticated(context.getApplicationContext());
            }
        });
    }

    private void notifyUnauthenticated( final Context context) {
        new Handler().post( () -> {
            Set<AuthenticationListener> listeners = new HashSet<>(mListeners);
            for (AuthenticationListener l : listeners) {
                l.unauthenticated(context.getApplicationContext());
            }
        });
    }

    /**
     * Unlike the other requests, no organization mnemonic is sent, only userId and the two
     * passwords. A null callback is skipped on success but onFailure calls it directly, so a
     * callback must be passed.
     */
    public void changePassword( Context context, String userId, String oldPassword,
                                String newPassword, final ChangePasswordCallback callback) {
        AccountChangePasswordRequest request = new AccountChangePasswordRequest( oldPassword, newPassword);

        Call<ResponseBody> call = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitAccountService.class)
                .updateAccountPassword( userId, request);
        call.enqueue(new ElrenoRetrofitErrorCallback<ResponseBody>(null) {
            @Override
            protected void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (callback != null) {
                    callback.onPasswordChanged(true);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t != null && t instanceof ElrenoError && ((ElrenoError) t).getCode() == 401) {
                    callback.onPasswordInvalid();
                } else {
                    callback.onPasswordChangedError();
                }
            }
        });
    }
}
