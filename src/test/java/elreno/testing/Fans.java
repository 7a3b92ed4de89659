package elreno.testing;

import android.content.Context;

import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.User;
import com.melrera.elreno.fan360.account.Username;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.UsernameTypeCode;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;

/** Test support: a new fan signed up (and so signed in) at the backend stand-in through AuthenticationManager, account loaded. */
public final class Fans {

    private Fans() {
    }

    /** Signs a new fan up and returns the customer id. */
    public static String signUp(Context context) {
        Account account = new Account();
        account.givenName = "Ada";
        account.surname = "Fan";
        account.user = new User();
        account.user.usernames = new ArrayList<>();
        Username username = new Username();
        username.userName = "fan-" + UUID.randomUUID() + "@example.com";
        username.type = new ReferenceTerm<>(UsernameTypeCode.EMAIL);
        account.user.usernames.add(username);
        account.user.secret = "Secret123";
        AtomicReference<String> outcome = new AtomicReference<>();
        AuthenticationManager.getInstance().createAccount(context, account, new AuthenticationManager.AuthenticationCallback() {
            @Override public void onAuthenticated() { outcome.set("ok"); }
            @Override public void onAuthenticationError(Throwable e) { outcome.set("error " + e); }
            @Override public void onUnauthorizedError(Throwable e) { outcome.set("unauthorized " + e); }
        }, false);
        TestBackend.await(() -> outcome.get() != null);
        if (!"ok".equals(outcome.get())) {
            throw new AssertionError(outcome.get());
        }
        String customerId = AuthenticationManager.getInstance().getAuthenticatedCustomerId(context);
        // As the start-up screen does: screens opened by a link while no account is loaded restart the app.
        AtomicReference<Object> loaded = new AtomicReference<>();
        AccountManager.getInstance().init(context, customerId, AuthenticationManager.getInstance().getSessionToken(context),
                new retrofit2.Callback<Account>() {
                    @Override public void onResponse(retrofit2.Call<Account> call, retrofit2.Response<Account> response) { loaded.set(response); }
                    @Override public void onFailure(retrofit2.Call<Account> call, Throwable t) { loaded.set(t); }
                });
        TestBackend.await(() -> loaded.get() != null);
        if (AccountManager.getInstance().getAccount() == null) {
            throw new AssertionError("account not loaded: " + loaded.get());
        }
        return customerId;
    }
}
