/*
 * Shows sign up and log in buttons plus an optional message. It passes the chosen mode and a
 * post-authentication intent to SignInSelectionActivity. The intent comes from the fragment
 * arguments, either directly under "AuthenticatedIntent" or built from a deep link.
 */
package elreno.module.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrera.elreno.core.R;

import elreno.module.BaseModuleFragment;
import elreno.util.ElrenoNavigator;

public class LogInSignInLandingFragment extends BaseModuleFragment {

    private String mLoginMessage;
    /**
     * Intent to open after authentication. It stays null when neither argument is given and is
     * forwarded as-is.
     */
    private Intent mAuthenticatedIntent;

    @Override
    public void parseArguments(@Nullable Bundle arguments) {
        super.parseArguments(arguments);

        if (arguments != null) {
            // The raw intent is read first; a deep link argument, if also present, overwrites it.
            if (arguments.containsKey("AuthenticatedIntent")) {
                mAuthenticatedIntent = arguments.getParcelable("AuthenticatedIntent");
            }
            if (arguments.containsKey(LogInSignInLandingActivity.AUTHENTICATED_DEEP_LINK)) {
                String deepLink = arguments.getString(LogInSignInLandingActivity.AUTHENTICATED_DEEP_LINK);
                // Converts the deep link string into an in-app navigation intent.
                mAuthenticatedIntent = ElrenoNavigator.generateInternalNavigationIntent(getActivity(), deepLink);
            }
            if (arguments.containsKey(LogInSignInLandingActivity.LOGIN_MESSAGE)) {
                mLoginMessage = arguments.getString(LogInSignInLandingActivity.LOGIN_MESSAGE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.log_in_sign_in_landing_activity, container, false);

        Button signup = view.findViewById(R.id.signUp);
        Button login = view.findViewById(R.id.logIn);

        signup.setOnClickListener(v -> {
            startSignInActivity(false);
        });

        login.setOnClickListener(v -> {
            startSignInActivity(true);
        });

        TextView displayMessageTextView = view.findViewById(R.id.optionalLoginMessage);
        // A null or empty message leaves the view as the layout defines it.
        if (!TextUtils.isEmpty(mLoginMessage)) {
            displayMessageTextView.setVisibility(View.VISIBLE);
            displayMessageTextView.setText(mLoginMessage);
        }

        return view;
    }

    private void startSignInActivity(boolean isLogin) {
        Intent intent = new Intent(getActivity(), SignInSelectionActivity.class);
        intent.putExtra("AuthenticatedIntent", mAuthenticatedIntent);
        // Both buttons set the flag explicitly: false for sign up, true for log in.
        intent.putExtra("isLogInKey", isLogin);
        startActivity(intent);
    }
}
