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

import elreno.manager.AuthenticationManager;

/** Test support: a new fan signed up (and so signed in) at the backend stand-in through AuthenticationManager. */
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
        return AuthenticationManager.getInstance().getAuthenticatedCustomerId(context);
    }
}
