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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;

/** Test support: a new fan signed up at the backend stand-in, with the account loaded as the app does after sign-in. */
public final class MediaFan {

    private MediaFan() {
    }

    public static Account signUp(Context context) {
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
        AuthenticationManager auth = AuthenticationManager.getInstance();
        auth.createAccount(context, account, new AuthenticationManager.AuthenticationCallback() {
            @Override public void onAuthenticated() { outcome.set("ok"); }
            @Override public void onAuthenticationError(Throwable e) { outcome.set("error " + e); }
            @Override public void onUnauthorizedError(Throwable e) { outcome.set("unauthorized " + e); }
        }, false);
        TestBackend.await(() -> outcome.get() != null);
        if (!"ok".equals(outcome.get())) {
            throw new AssertionError(outcome.get());
        }
        AtomicReference<Account> loaded = new AtomicReference<>();
        AccountManager.getInstance().init(context, auth.getAuthenticatedCustomerId(context), auth.getSessionToken(context), new Callback<Account>() {
            @Override public void onResponse(Call<Account> call, Response<Account> response) { loaded.set(AccountManager.getInstance().getAccount()); }
            @Override public void onFailure(Call<Account> call, Throwable t) { throw new AssertionError(t); }
        });
        TestBackend.await(() -> loaded.get() != null);
        return loaded.get();
    }
}
