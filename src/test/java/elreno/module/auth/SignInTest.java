/*
 * Robolectric tests that walk each sign-in path from a returning user's landing screen, through
 * the provider selection screen, to the home tab activity. AppTask follows the activity stack and
 * TestBackend answers the app's requests. Email sign-up, the sign-up form's checks, email log-in
 * and the password reset drive the app's own screens. The Facebook, Google and Twitter paths
 * answer the provider's outside screen, or local OAuth endpoints, with made-up results.
 * openSelection is the shared start of every test and assertSignedInAtHome the shared end check of
 * the sign-in tests.
 */
package elreno.module.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.melrera.elreno.core.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elreno.manager.AuthenticationManager;
import elreno.module.main.HomeTabActivity;
import elreno.setting.ElrenoSettings;
import elreno.testing.AppTask;
import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** From the landing screen of a returning user to the provider buttons of the stand-in's login config. */
    private static SignInSelectionActivity openSelection(AppTask task, boolean logIn) {
        // logIn true taps the landing screen's log-in button and false its sign-up button; both
        // paths are expected to reach the same selection screen.
        task.waitFor(LogInSignInLandingActivity.class).findViewById(logIn ? R.id.logIn : R.id.signUp).performClick();
        SignInSelectionActivity selection = task.waitFor(SignInSelectionActivity.class);
        // Provider buttons are added once the login config arrives, so the email button's presence
        // marks the screen as ready.
        TestBackend.await(() -> selection.findViewById(R.id.signInEmailButton) != null);
        return selection;
    }

    /** A member made at the stand-in, signed out again; returns the e-mail (password Secret123). */
    private static String member(Context context) {
        // A random UUID keeps the address unused at the backend, so sign-up never collides with a
        // member from an earlier run.
        String email = "ada-" + UUID.randomUUID() + "@example.com";
        TestBackend.signUp(context, email);
        // Emptying the active fan id and token leaves the member registered but signed out, so the
        // launch that follows starts unauthenticated.
        ElrenoSettings.INSTANCE.setActiveFanId(context, "");
        ElrenoSettings.INSTANCE.setActiveFanAuthToken(context, "");
        return email;
    }

    /**
     * setText notifies any text watchers on the field, as typing would, which is what the enabled
     * checks in the validation test react to.
     */
    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static void assertSignedInAtHome(Context context, AppTask task) {
        task.waitFor(HomeTabActivity.class);
        assertTrue(AuthenticationManager.getInstance().isAuthenticated(context));
        // the start and the sign-in screens are gone: Back leaves the app
        assertEquals(1, task.activities().size());
    }

    @Test
    public void emailSignUpReachesHome() {
        Context context = AppTask.returningUser();
        AppTask task = AppTask.launch();
        openSelection(task, false).findViewById(R.id.signInEmailButton).performClick();
        SignUpActivity signUp = task.waitFor(SignUpActivity.class);
        type(signUp, R.id.firstName, "Ada");
        type(signUp, R.id.lastName, "Fan");
        type(signUp, R.id.emailAddress, "ada-" + UUID.randomUUID() + "@example.com");
        type(signUp, R.id.password, "Secret123");
        // Send is an options-menu item, so it is clicked through the activity's shadow rather than
        // through a view.
        shadowOf(signUp).clickMenuItem(R.id.signUp);
        assertSignedInAtHome(context, task);
    }

    @Test
    public void signUpRefusesAnEmptyFieldAMalformedEmailAndAShortPassword() {
        AppTask.returningUser();
        AppTask task = AppTask.launch();
        openSelection(task, false).findViewById(R.id.signInEmailButton).performClick();
        SignUpActivity signUp = task.waitFor(SignUpActivity.class);
        // The menu item is held so that its enabled state can be read after each edit below.
        MenuItem item = shadowOf(signUp).getOptionsMenu().findItem(R.id.signUp);
        EditText email = signUp.findViewById(R.id.emailAddress);
        EditText password = signUp.findViewById(R.id.password);
        type(signUp, R.id.firstName, "Ada");
        type(signUp, R.id.lastName, "Fan");
        type(signUp, R.id.emailAddress, "ada@example.com");
        type(signUp, R.id.password, "Secret123");
        assertTrue(item.isEnabled());

        // A last name of only spaces counts as empty and disables send; the valid value is
        // restored before the next case.
        type(signUp, R.id.lastName, "  ");
        assertFalse(item.isEnabled());
        type(signUp, R.id.lastName, "Fan");

        type(signUp, R.id.emailAddress, "ada@example");
        // The email format is checked when the field loses focus, so the listener is called
        // directly with hasFocus false.
        email.getOnFocusChangeListener().onFocusChange(email, false);
        assertFalse(item.isEnabled());
        assertEquals(signUp.getString(R.string.sign_in_email_invalid_email_format), email.getError().toString());
        type(signUp, R.id.emailAddress, "ada@example.com");

        // Five characters draw the counter message with a quantity of one missing character, while
        // the nine-character password above was accepted.
        type(signUp, R.id.password, "Sec12");
        assertFalse(item.isEnabled());
        assertEquals(signUp.getResources().getQuantityString(R.plurals.password_counter_missing, 1, 1),
                password.getError().toString());
    }

    @Test
    public void emailLogInShowsAWrongPasswordThenReachesHome() {
        Context context = AppTask.returningUser();
        String email = member(context);
        AppTask task = AppTask.launch();
        openSelection(task, true).findViewById(R.id.signInEmailButton).performClick();
        LoginActivity login = task.waitFor(LoginActivity.class);
        type(login, R.id.signinEmail, email);
        type(login, R.id.signinPassword, "Wrong123");
        shadowOf(login).clickMenuItem(R.id.signIn);
        // A wrong password is reported only by a toast, so the wait polls until the latest toast
        // carries the invalid-credentials text.
        TestBackend.await(() -> login.getString(R.string.login_invalid_credentials).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AuthenticationManager.getInstance().isAuthenticated(context));

        type(login, R.id.signinPassword, "Secret123");
        shadowOf(login).clickMenuItem(R.id.signIn);
        assertSignedInAtHome(context, task);
    }

    @Test
    public void passwordResetSendsItsRequest() {
        Context context = AppTask.returningUser();
        String email = member(context);
        AppTask task = AppTask.launch();
        openSelection(task, true).findViewById(R.id.signInEmailButton).performClick();
        LoginActivity login = task.waitFor(LoginActivity.class);
        type(login, R.id.signinEmail, email);
        login.findViewById(R.id.forgotPassword).performClick();
        // settle lets the dialog appear before it is taken as the latest one.
        task.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast and the closed dialog are the only signs that the reset request went out.
        TestBackend.await(() -> "Password reset request sent!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void facebookSignInReachesHome() throws Exception {
        Context context = AppTask.returningUser();
        AppTask task = AppTask.launch();
        openSelection(task, true).findViewById(R.id.signInFacebookButton).performClick();
        // outside gives the intent the app started for a screen outside the app; the Facebook SDK
        // opens its own FacebookActivity.
        Intent request = task.outside();
        assertEquals("com.facebook.FacebookActivity", request.getComponent().getClassName());

        // Facebook's log-in screen answers with its request and an access token
        Object loginRequest = request.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token's values are made up; the random token string keeps each run distinct.
        AccessToken token = new AccessToken("fb-" + UUID.randomUUID(), FacebookSdk.getApplicationId(), "fb-user",
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // The SDK's result factory is not public, so it is found by reflection and made
        // accessible; it wraps the original request and the token into the parcelable result the
        // SDK's log-in screen returns.
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", loginRequest.getClass(), AccessToken.class);
        result.setAccessible(true);
        // The outside screen is answered with RESULT_OK and the result under the extra key the SDK
        // reads.
        task.answerOutside(Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, loginRequest, token)));
        assertSignedInAtHome(context, task);
    }

    @Test
    public void googleSignInReachesHome() throws Exception {
        Context context = AppTask.returningUser();
        AppTask task = AppTask.launch();
        openSelection(task, true).findViewById(R.id.signInGoogleButton).performClick();
        // Google Sign-In opens its own hub activity, which the test answers instead of the user.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                task.outside().getComponent().getClassName());

        // Google's sign-in screen answers with the account and a server auth code
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-user\",\"email\":\"ada@example.com\","
                + "\"serverAuthCode\":\"g-" + UUID.randomUUID() + "\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
                + "\",\"obfuscatedIdentifier\":\"g-user\",\"grantedScopes\":[\"profile\",\"email\"]}");
        // The account travels under the extra key Google Sign-In reads; its server auth code is
        // random for each run, and its expiry is one hour from now, in seconds.
        task.answerOutside(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertSignedInAtHome(context, task);
    }

    @Test
    public void twitterSignInReachesHome() throws Exception {
        Context context = AppTask.returningUser();
        // Twitter's OAuth endpoints as the test gives them
        HttpServer twitter = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The request-token endpoint always returns the token req, which the authenticate URL and
        // the callback below both reuse.
        twitter.createContext("/oauth/request_token", ex -> answer(ex, "oauth_token=req&oauth_token_secret=req-secret&oauth_callback_confirmed=true"));
        twitter.createContext("/oauth/access_token", ex -> answer(ex, "oauth_token=tw-" + UUID.randomUUID()
                + "&oauth_token_secret=tw-secret&user_id=1&screen_name=ada"));
        twitter.start();
        // Port 0 let the system choose a free port, so the base URL is built from the port
        // actually bound.
        String base = "http://localhost:" + twitter.getAddress().getPort() + "/oauth/";
        // twitter4j reads its OAuth endpoints from these system properties, which points it at the
        // local server.
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "request_token");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "access_token");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "authenticate");
        try {
            AppTask task = AppTask.launch();
            openSelection(task, false).findViewById(R.id.signInTwitterButton).performClick();
            TwitterWebViewAuthActivity page = task.waitFor(TwitterWebViewAuthActivity.class);
            WebView webView = page.findViewById(R.id.twitterAuthWebView);
            // The page is expected to load the authenticate URL with the request token the local
            // server issued.
            assertEquals(base + "authenticate?oauth_token=req", shadowOf(webView).getLastLoadedUrl());

            // the OAuth page sends the browser to the app's callback with the verifier
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                    "elreno-internal://twitter-callback?oauth_token=req&oauth_verifier=ver");
            // Handing the callback URL to the WebView client stands in for the redirect a browser
            // would follow after consent.
            assertSignedInAtHome(context, task);
        } finally {
            // Clearing the properties and stopping the server in finally keeps a failed assertion
            // from leaving twitter4j pointed at a closed port for later tests.
            System.clearProperty("twitter4j.oauth.requestTokenURL");
            System.clearProperty("twitter4j.oauth.accessTokenURL");
            System.clearProperty("twitter4j.oauth.authenticationURL");
            twitter.stop(0);
        }
    }

    /**
     * Sends body as a 200 response whose length is its exact UTF-8 byte count, then closes the
     * exchange; the OAuth bodies are form-encoded key=value pairs.
     */
    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
