/*
 * Keeps one process-wide copy of the signed-in user's Account and sends the Retrofit requests that
 * read or change it. init loads the profile and stores it with the session token, and the token is
 * kept inside the stored Account. Most change methods need that stored account first, then send a
 * request. On success they fetch the profile again with a forced refresh, so the stored copy
 * matches the server. Results reach callers in one of two ways: registered
 * OnProfileUpdatedListener objects, told by ProfileUpdateType, or the success and failure
 * Callables passed into the call.
 */
package elreno.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.AccountConnection;
import com.melrera.elreno.fan360.account.AuthenticationConnectionRequest;
import com.melrera.elreno.fan360.account.Username;
import com.melrera.elreno.fan360.common.Address;
import com.melrera.elreno.fan360.common.Asset;
import com.melrera.elreno.fan360.common.Email;
import com.melrera.elreno.fan360.common.Phone;
import com.melrera.elreno.fan360.enums.AccountConnectionTokenProviderTypeCode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.module.profile.OnProfileUpdatedListener;
import elreno.service.CacheControl;
import elreno.service.ElrenoError;
import elreno.service.retrofit.RetrofitAccountService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.callback.ElrenoRetrofitCallback;
import elreno.service.retrofit.callback.ElrenoRetrofitErrorCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.CallableInvoker;

/**
 * Fan360/Elreno Connect Account Manager
 */
public class AccountManager {
    /**
     * Volatile so that another thread passing the unlocked check in getInstance sees a fully
     * constructed instance, not a partly written reference.
     */
    private static volatile AccountManager sAccountManager;
    /**
     * Null until init succeeds, reinitializeElrenoFromAccount or setAccount stores one, and again
     * after clear(). Every update method checks it first and reports failure instead of sending a
     * request.
     */
    private Account mAccount;
    /**
     * Listeners are never removed automatically, and duplicates are allowed. The notify methods
     * iterate over a copy, so a listener may add or remove listeners from inside its callback
     * without breaking the loop.
     */
    private List<OnProfileUpdatedListener> mListeners = new ArrayList<>();

    private AccountManager() {
    }

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each creating an instance.
     */
    public static AccountManager getInstance() {
        if (sAccountManager == null) {
            synchronized(AccountManager.class) {
                if (sAccountManager == null) {
                    sAccountManager = new AccountManager();
                }
            }
        }
        return sAccountManager;
    }

    /**
     * Drops the stored account, and its session token with it, but keeps the listeners. Until init
     * or setAccount runs again, the guarded update methods fail at once without sending a request.
     */
    public void clear() {
        mAccount = null;
    }

    /**
     * Callers treat a null result as "no service available" and report failure, except
     * updateAccount, which then silently does nothing.
     */
    private RetrofitAccountService createAccountService(Context c) {
        return RetrofitFan360ServiceProvider
            .getRetrofitServiceForClass(c, RetrofitAccountService.class);
    }

    /**
     * Initialize the accountManager with the user's account.
     */
    public void init(final Context c, String accountId, final String sessionToken,
            final Callback<Account> callback) {
        // Default to 1 week cache timeout
        int cacheTimeout = CacheControl.CacheTimes.CACHE_TIME_WEEK;
        // CACHE_TIME_WEEK = 604800 seconds. A cached profile up to that old may be served while
        // it is revalidated.
        init(c, accountId, sessionToken, CacheControl.buildDirective(
                "stale-while-revalidate", cacheTimeout),
                callback);
    }

    /**
     * Sets the Crashlytics user id before the request, so a crash while loading is already tagged
     * with the account. On success the account is stored and possibly fetched again if stale.
     * Failures go to the callback unchanged. A null cacheControl is what refreshAccountOnStale
     * passes to ask for a fresh copy.
     */
    public void init(final Context c, String accountId, final String sessionToken,
            String cacheControl, final Callback<Account> callback) {
        FirebaseCrashlytics.getInstance().setUserId(accountId);
        RetrofitAccountService service = createAccountService(c);
        if (service != null) {
            service.getAccountProfile(accountId, cacheControl).enqueue(
                    ElrenoCallback.of(Account.class)
                            .onSuccess((call, response)
                                    -> setAccountAndPassCallback(c, sessionToken, callback, call,
                                    response))
                            .onFailure(callback::onFailure));
        } else {
            // With no service there is no Call, so the callback receives a null call and a new
            // ElrenoError.
            callback.onFailure(null, new ElrenoError());
        }
    }

    /**
     * Restores the account if it has been lost while the user is still authenticated.
     */
    public void reinitializeElrenoFromAccount(Context context, Account account) {
        // Recreate what is lost, but only while we're still authenticated
        AuthenticationManager authManager = AuthenticationManager.getInstance();
        // The null check keeps an account already loaded by init, with its own token, from being
        // overwritten by the passed one.
        if (authManager.isAuthenticated(context) && getAccount() == null) {
            setAccount(account, authManager.getSessionToken(context));
        }
    }

    /**
     * The order matters. The body must be stored before refreshAccountOnStale runs, because the
     * refetch reads its id and session token from mAccount. When a refetch is started, the
     * caller's callback is handed to it instead of being called now.
     */
    private void setAccountAndPassCallback(Context c, final String sessionToken,
            final Callback<Account> callback, Call<Account> call,
            Response<Account> response) {
        setAccount(response.body(), sessionToken);
        if (!refreshAccountOnStale(c, response, callback)) {
            callback.onResponse(call, response);
        }
    }

    /**
     * The revalidate header marks a stale cached response. The account is fetched again with no
     * cache directive and the stored session token. That response goes through
     * setAccountAndPassCallback too and reaches the caller in place of the stale one, so an ended
     * session (401) is found by the caller, as for an account that was not cached.
     */
    private boolean refreshAccountOnStale(Context c, Response<Account> response, Callback<Account> callback) {
        // Refresh account if the cache has expired
        if (response.headers().get("X-Ui-Revalidate") != null) {
            init(c, mAccount.id, mAccount.sessionToken, null, callback);
            return true;
        }
        return false;
    }

    /**
     * Writes the token into the given Account object itself, so the caller's instance is modified.
     * This method and getAccount share the instance monitor.
     */
    public synchronized void setAccount(Account account, String sessionToken) {
        account.sessionToken = sessionToken;
        mAccount = account;
    }

    public synchronized Account getAccount() {
        return mAccount;
    }

    /**
     * Uses the id from the passed account, not from mAccount, and does not require a stored
     * account. The listener type is null, so a failure reaches listeners as
     * onProfileUpdateFailed(null, t). Success reaches listeners only after the forced refresh in
     * retrieveUpdatedAccount succeeds.
     */
    public void updateAccount(final Context c, Account account) {
        RetrofitAccountService service = createAccountService(c);
        if (service != null) {
            service.updateAccount(account.id, account).enqueue(
                    getAccountServiceCallback(c, null));
        }
    }

    /**
     * Fetches the profile with FORCE_REFRESH using the stored id. The handlers decide what the
     * caller sees: successHandler after the new account is stored, failureHandler on any HTTP
     * error, transport failure or missing service.
     */
    public void retrieveUpdatedAccount(final Context c, final Callable<Boolean> successHandler,
            final Callable<Boolean> failureHandler) {
        if (mAccount == null) {
            if (failureHandler != null) {
                CallableInvoker.invoke(failureHandler);
            }
            return;
        }

        RetrofitAccountService service = createAccountService(c);
        if (service != null) {
            service.getAccountProfile(mAccount.id, CacheControl.FORCE_REFRESH)
                    .enqueue(new ElrenoRetrofitCallback<Account>() {
                        @Override
                        protected void onHttpError(Call<Account> call,
                                                   Response<Account> response) {
                            // An HTTP error is routed into onFailure with a null Throwable, so
                            // HTTP and transport failures both end at failureHandler.
                            onFailure(call, null);
                        }

                        @Override
                        protected void onSuccess(Call<Account> call, Response<Account> response) {
                            // Assigns the field directly instead of calling setAccount.
                            mAccount = response.body();
                            CallableInvoker.invoke(successHandler);
                        }

                        @Override
                        public void onFailure(Call<Account> call, Throwable t) {
                            CallableInvoker.invoke(failureHandler);
                        }
                    });
        } else {
            CallableInvoker.invoke(failureHandler);
        }
    }

    /**
     * Uses the listener style. A missing account or service gives one failure notification with
     * type ACCOUNT_CONNECTION, and no request is sent.
     */
    public void addConnectionToAccount(final Context c,
            AuthenticationConnectionRequest connection) {
        ProfileUpdateType type = ProfileUpdateType.ACCOUNT_CONNECTION;
        if (mAccount == null) {
            notifyUpdateFailed(type);
            return;
        }

        RetrofitAccountService service = createAccountService(c);
        if (service != null) {
            service.addConnectionToAccount(mAccount.id, connection)
                    .enqueue(getAccountServiceCallback(c, type));
        } else {
            notifyUpdateFailed(type);
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and "". An asset whose id is "" is added as new,
     * while an asset with id "a1" is sent to the update endpoint for "a1".
     */
    public void updateAsset(final Context c, Asset asset) {
        ProfileUpdateType type = ProfileUpdateType.ASSET;
        if (mAccount == null) {
            notifyUpdateFailed(type, null);
            return;
        }

        RetrofitAccountService service = createAccountService(c);
        if (service != null) {
            if (TextUtils.isEmpty(asset.id)) {
                service.addAssetToAccount(mAccount.id, asset)
                        .enqueue(getAccountServiceCallback(c, type));
            } else {
                service.updateAccountAsset(mAccount.id, asset.id, asset)
                        .enqueue(getAccountServiceCallback(c, type));
            }
        } else {
            notifyUpdateFailed(type, null);
        }
    }

    public void updateEmail(final Context c, Email email) {
        ProfileUpdateType type = ProfileUpdateType.EMAIL;
        if (mAccount == null) {
            notifyUpdateFailed(type);
            return;
        }

        RetrofitAccountService service = createAccountService(c);
        if (service != null) {
            service.addEmailToAccount(mAccount.id, email).enqueue(getAccountServiceCallback(c, type));
        } else {
            notifyUpdateFailed(type);
        }
    }

    /**
     * The phone is removed by phone.id alone. On success the account is refreshed before
     * successHandler runs.
     */
    public void removePhone(final Context c, Phone phone,
            final Callable<Boolean> successHandler, final Callable<Boolean> failureHandler) {
        if (mAccount == null) {
            if (failureHandler != null) {
                CallableInvoker.invoke(failureHandler);
            }
            return;
        }

        RetrofitAccountService service = createAccountService(c);
        if (service != null) {
            service.removeAccountPhone(mAccount.id, phone.id)
                    .enqueue(getDefaultUpdateCallback(c, successHandler, failureHandler));
        } else {
            CallableInvoker.invoke(failureHandler);
        }
    }

    /**
     * When the phone has an id and its number equals the preferred phone's number, no request is
     * sent and successHandler is called.
     */
    public void updatePhone(final Context c, Phone phone,
            final Callable<Boolean> successHandler, final Callable<Boolean> failureHandler) {
        if (mAccount == null) {
            if (failureHandler != null) {
                CallableInvoker.invoke(failureHandler);
            }
            return;
        }

        RetrofitAccountService service = createAccountService(c);
        if (service != null) {
            // A phone with a null or empty id is always added, without the number comparison
            // below.
            if (TextUtils.isEmpty(phone.id)) {
                service.addPhoneToAccount(mAccount.id, phone)
                        .enqueue(getDefaultUpdateCallback(c, successHandler, failureHandler));
            } else {
                // Update phone only if the number has changed.
                if (!(phone.number.equals(mAccount.getPreferredPhone().number))) {
                    service.updateAccountPhone(mAccount.id, phone.id, phone)
                            .enqueue(getDefaultUpdateCallback(c, successHandler, failureHandler));
                } else {
                    CallableInvoker.invoke(successHandler);
                }
            }
        } else {
            CallableInvoker.invoke(failureHandler);
        }
    }

    /**
     * Same flow as removePhone. The username is posted, and after success the account is refreshed
     * before successHandler runs.
     */
    public void addUsernameToAccount(final Context c, Username username,
            final Callable<Boolean> successHandler, final Callable<Boolean> failureHandler) {
        if (mAccount == null) {
            if (failureHandler != null) {
                CallableInvoker.invoke(failureHandler);
            }
            return;
        }

        RetrofitAccountService service = createAccountService(c);
        if (service != null) {
            service.addUsernameToAccount(mAccount.id, username)
                    .enqueue(getDefaultUpdateCallback(c, successHandler, failureHandler));
        } else {
            CallableInvoker.invoke(failureHandler);
        }
    }

    /**
     * An address without an id is added. An address with an id is always sent as an update.
     */
    public void updateAddress(final Context c, Address address,
            final Callable<Boolean> successHandler, final Callable<Boolean> failureHandler) {
        if (mAccount == null) {
            if (failureHandler != null) {
                CallableInvoker.invoke(failureHandler);
            }
            return;
        }

        RetrofitAccountService service = createAccountService(c);
        if (service != null) {
            if (TextUtils.isEmpty(address.id)) {
                service.addAddressToAccount(mAccount.id, address)
                        .enqueue(getDefaultUpdateCallback(c, successHandler, failureHandler));
            } else {
                // Update the existing account address.
                service.updateAccountAddress(mAccount.id, address.id, address)
                        .enqueue(getDefaultUpdateCallback(c, successHandler, failureHandler));
            }
        } else {
            CallableInvoker.invoke(failureHandler);
        }
    }

    /**
     * A successful write does not call successHandler directly. It first triggers
     * retrieveUpdatedAccount, so successHandler runs only once the stored account is refreshed. If
     * that refresh fails, failureHandler runs even though the write itself succeeded.
     */
    private Callback<ResponseBody> getDefaultUpdateCallback(final Context c,
            final Callable<Boolean> successHandler, final Callable<Boolean> failureHandler) {
        return new ElrenoRetrofitCallback<ResponseBody>() {
            @Override
            protected void onHttpError(Call<ResponseBody> call,
                    Response<ResponseBody> response) {
                // HTTP errors pass a null Throwable, so failureHandler cannot tell them apart from
                // transport failures.
                onFailure(call, null);
            }

            @Override
            protected void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                retrieveUpdatedAccount(c, successHandler, failureHandler);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CallableInvoker.invoke(failureHandler);
            }
        };
    }

    /**
     * Used where no Throwable exists: a missing account or service, or a failed refresh after a
     * successful write.
     */
    private void notifyUpdateFailed(ProfileUpdateType profileType) {
        notifyUpdateFailed(profileType, null);
    }

    /**
     * Every listener gets the same type and Throwable. t is null for the cases routed through the
     * one-argument overload.
     */
    private void notifyUpdateFailed(ProfileUpdateType profileType, Throwable t) {
        if (mListeners != null) {
            for (OnProfileUpdatedListener listener : new ArrayList<>(mListeners)) {
                listener.onProfileUpdateFailed(profileType, t);
            }
        }
    }

    /**
     * Runs only as the success step after retrieveUpdatedAccount has stored the new account. All
     * listeners receive one shared clone rather than the stored instance.
     */
    private void notifyUpdateSuccess() {
        if (mListeners != null) {
            Account account = mAccount.clone();
            for (OnProfileUpdatedListener listener : new ArrayList<>(mListeners)) {
                listener.onProfileUpdateSucceeded(account);
            }
        }
    }

    /**
     * Removes one occurrence. A listener added twice through addListener is notified twice and
     * needs two removals.
     */
    public void removeListener(OnProfileUpdatedListener listener) {
        if (mListeners != null && mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    public void addListener(OnProfileUpdatedListener listener) {
        mListeners.add(listener);
    }

    /**
     * A write failure reaches listeners with its Throwable. A write success starts a forced
     * refresh, whose outcome becomes either a success notification with the cloned account or a
     * failure notification with the given type and no Throwable. profileUpdateType may be null, as
     * from updateAccount.
     */
    private Callback<ResponseBody> getAccountServiceCallback(final Context c,
            final ProfileUpdateType profileUpdateType) {
                return new ElrenoRetrofitErrorCallback<ResponseBody>(null) {
                    @Override
                    protected void onSuccess(Call<ResponseBody> call,
                            Response<ResponseBody> response) {
                        retrieveUpdatedAccount(c, () -> {
                            notifyUpdateSuccess();
                            return true;
                        }, () -> {
                            notifyUpdateFailed(profileUpdateType);
                            return true;
                        });
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        notifyUpdateFailed(profileUpdateType, t);
                    }
                };
            }

    /**
     * Any missing piece falls through to a single failure notification at the end. That includes
     * no stored account, no connection of the given type, a connection with an empty id, or no
     * service. The return after enqueueing is the only path that skips it.
     */
    public void removeConnectionByType(final Context c,
            AccountConnectionTokenProviderTypeCode connectionType) {
        final ProfileUpdateType profileUpdateType = ProfileUpdateType.ACCOUNT_CONNECTION;
        if (mAccount == null) {
            notifyUpdateFailed(profileUpdateType);
            return;
        }

        // The connection id comes from the locally stored account, so a connection added on the
        // server but not yet refreshed here cannot be removed.
        AccountConnection existingConnection = mAccount.getConnectionByType(connectionType);
        if (existingConnection != null) {
            String connectionId = existingConnection.id;
            if (!TextUtils.isEmpty(connectionId)) {
                RetrofitAccountService service = createAccountService(c);
                if (service != null) {
                    service.removeConnectionFromAccount(mAccount.id, connectionId)
                            .enqueue(getAccountServiceCallback(c, profileUpdateType));
                    return;
                }
            }
        }

        notifyUpdateFailed(profileUpdateType);
    }
}
