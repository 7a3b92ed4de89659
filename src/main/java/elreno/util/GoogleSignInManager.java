/*
 * Builds a Google sign-in client bound to one activity, and launches its sign-in screen from that
 * activity. The result is delivered to that activity's onActivityResult under
 * GOOGLE_SIGN_IN_REQUEST_CODE.
 */
package elreno.util;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import elreno.ElrenoConfig;

public class GoogleSignInManager {
    /**
     * Callers compare against this value in onActivityResult to pick out the sign-in result.
     */
    public static final int GOOGLE_SIGN_IN_REQUEST_CODE = 101;

    private GoogleSignInClient mGoogleClient;
    private FragmentActivity mActivity;

    public GoogleSignInManager(FragmentActivity activity) {
        mActivity = activity;
        GoogleSignInOptions.Builder googleBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        googleBuilder.requestScopes(new Scope("profile"));
        // Asks for a one-time server auth code for the configured server client id, which a
        // backend can exchange for tokens.
        googleBuilder.requestServerAuthCode(ElrenoConfig.googleServerClientId());
        googleBuilder.requestEmail();
        googleBuilder.requestProfile();

        mGoogleClient = GoogleSignIn.getClient(mActivity, googleBuilder.build());
    }

    public void signInClicked() {
        Intent signInIntent = mGoogleClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);
    }
}
