/*
 * Robolectric tests of AuthenticationManager against TestBackend. In the first, a new member signs
 * up, signs in with the same email and password, and has the profile loaded by AccountManager. In
 * the second, a wrong password is refused through the unauthorized callback. newMember builds the
 * sign-up Account, and Result records which callback fired so the tests can wait for it.
 */
package elreno.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.AuthenticationRequest;
import com.melrera.elreno.fan360.account.User;
import com.melrera.elreno.fan360.account.Username;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.UsernameTypeCode;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elreno.service.ElrenoError;
import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationManagerTest {

    /**
     * Builds an account named Ada Fan with one username, the given email typed EMAIL, and the
     * password as the user's secret.
     */
    public static Account newMember(String email, String password) {
        Account account = new Account();
        account.givenName = "Ada";
        account.surname = "Fan";
        account.user = new User();
        account.user.usernames = new ArrayList<>();
        Username username = new Username();
        username.userName = email;
        username.type = new ReferenceTerm<>(UsernameTypeCode.EMAIL);
        account.user.usernames.add(username);
        account.user.secret = password;
        return account;
    }

    /**
     * outcome stays null until a callback fires, then holds ok, error or unauthorized; a later
     * callback overwrites it. It is an AtomicReference so that the value set in the callback is
     * seen by the polling test.
     */
    static class Result implements AuthenticationManager.AuthenticationCallback {
        final AtomicReference<String> outcome = new AtomicReference<>();
        Throwable error;

        @Override public void onAuthenticated() { outcome.set("ok"); }
        @Override public void onAuthenticationError(Throwable e) { error = e; outcome.set("error"); }
        @Override public void onUnauthorizedError(Throwable e) { error = e; outcome.set("unauthorized"); }
    }

    @Test
    public void memberSignsUpThenSignsInAndReadsProfile() {
        Context context = TestBackend.connect();
        // A random UUID makes each run's email unique, so sign-up does not meet an account left by
        // an earlier run.
        String email = "ada-" + UUID.randomUUID() + "@example.com";
        AuthenticationManager auth = AuthenticationManager.getInstance();

        Result created = new Result();
        auth.createAccount(context, newMember(email, "Secret123"), created, false);
        TestBackend.await(() -> created.outcome.get() != null);
        assertEquals("ok", created.outcome.get());
        // A successful sign-up also signs the member in, so the customer id can be read right
        // away.
        String memberId = auth.getAuthenticatedCustomerId(context);

        AuthenticationRequest request = new AuthenticationRequest();
        request.username = email;
        request.secret = "Secret123";
        Result signedIn = new Result();
        auth.authenticateAccount(context, request, signedIn, false);
        TestBackend.await(() -> signedIn.outcome.get() != null);
        assertEquals("ok", signedIn.outcome.get());
        // Signing in again with the same credentials must give the same customer id that sign-up
        // produced.
        assertEquals(memberId, auth.getAuthenticatedCustomerId(context));

        AtomicReference<Account> loaded = new AtomicReference<>();
        // Loads the profile with the member id and the current session token. onResponse reads the
        // account from AccountManager, so the test checks what the manager keeps rather than the
        // raw response.
        AccountManager.getInstance().init(context, memberId, auth.getSessionToken(context), new retrofit2.Callback<Account>() {
            @Override public void onResponse(retrofit2.Call<Account> call, retrofit2.Response<Account> response) {
                loaded.set(AccountManager.getInstance().getAccount());
            }
            @Override public void onFailure(retrofit2.Call<Account> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        TestBackend.await(() -> loaded.get() != null);
        assertEquals("Ada", loaded.get().givenName);
        // The preferred email comes from the EMAIL username set in newMember.
        assertNotNull(loaded.get().getPreferredEmail());
    }

    @Test
    public void wrongPasswordIsRefused() {
        Context context = TestBackend.connect();
        String email = "bob-" + UUID.randomUUID() + "@example.com";
        Result created = new Result();
        AuthenticationManager.getInstance().createAccount(context, newMember(email, "Secret123"), created, false);
        TestBackend.await(() -> created.outcome.get() != null);

        AuthenticationRequest request = new AuthenticationRequest();
        request.username = email;
        request.secret = "wrong";
        Result signedIn = new Result();
        AuthenticationManager.getInstance().authenticateAccount(context, request, signedIn, false);
        TestBackend.await(() -> signedIn.outcome.get() != null);
        // A wrong secret must reach onUnauthorizedError, not onAuthenticationError.
        assertEquals("unauthorized", signedIn.outcome.get());
        assertTrue(signedIn.error instanceof ElrenoError);
        // The refusal carries a Fan360 error with a message.
        assertNotNull(((ElrenoError) signedIn.error).getFan360Error().message);
    }
}
