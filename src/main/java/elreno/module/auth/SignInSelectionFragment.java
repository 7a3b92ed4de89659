/*
 * Builds the sign-in buttons from a LoginConfig and forwards each click to the right provider. The
 * config and the login/sign-up flag arrive as arguments. onCreateView turns each button list of
 * the chosen page into a vertical block with an optional header and one framed button per valid
 * entry. A hidden Facebook LoginButton is what actually starts Facebook login, and its callbacks
 * come from the host activity, set before or after the view exists. Provider results go back to
 * the host activity, which does the authentication.
 */
package elreno.module.auth;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.LoginButtonList;
import com.melrera.elreno.fan360.config.LoginButtonTypeCode;
import com.melrera.elreno.fan360.config.LoginConfig;
import com.melrera.elreno.fan360.config.ElrenoLoginButton;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import elreno.ElrenoConfig;
import elreno.domain.ElrenoGACategory;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.BaseModuleFragment;
import elreno.module.main.ElrenoLogger;
import elreno.service.ElrenoError;
import elreno.util.ColorUtil;
import elreno.util.GoogleSignInManager;
import elreno.util.SeatgeekUtil;
import elreno.util.TwitterUtil;

public class SignInSelectionFragment extends BaseModuleFragment implements View.OnClickListener {
    protected static final String LOGIN_CONFIG_KEY = "LOGIN_CONFIG";
    protected static final String IS_LOGIN_KEY = "IS_LOGIN_KEY";

    private CallbackManager mFacebookCallbackManager;
    private GoogleSignInManager mGoogleSignInManager;
    protected LoginConfig mLoginConfig;
    private FacebookCallback<LoginResult> mFacebookCallback;
    private LoginButton mFacebookLoginButton;
    private boolean mIsLogin;

    /**
     * Loaded by name through reflection, so the fragment does not link to that class directly.
     */
    protected static final String SEAT_GEEK_BUTTON_CLASS_NAME = "elreno.module.seatgeek.ElrenoSeatGeekSignInButton";

    public SignInSelectionFragment() {
    }

    public static SignInSelectionFragment newInstance(LoginConfig config, boolean isLogin) {
        SignInSelectionFragment fragment = new SignInSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable(LOGIN_CONFIG_KEY, config);
        args.putBoolean(IS_LOGIN_KEY, isLogin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mLoginConfig = getArguments().getParcelable(LOGIN_CONFIG_KEY);
            mIsLogin = getArguments().getBoolean(IS_LOGIN_KEY);
        }

        View view = inflater.inflate(R.layout.new_sign_in_selection_fragment, container, false);

        LinearLayout buttonsContainer = view.findViewById(R.id.signInButtonsContainer);

        // The flag picks which page of the config is built. Each LoginButtonList becomes one
        // vertical block, added in list order.
        List<LoginButtonList> buttonLists = mIsLogin ? mLoginConfig.loginPage : mLoginConfig.signupPage;
        buttonLists.stream().map(this::mapConfigToLayout).forEach(buttonsContainer::addView);
        mGoogleSignInManager = new GoogleSignInManager(getAppCompatActivity());

        // This LoginButton is never added to the layout. The configured Facebook button calls
        // performClick on it so the SDK runs its login, and the result comes back through the host
        // activity's onActivityResult.
        mFacebookLoginButton = new LoginButton(getActivity());
        mFacebookLoginButton.setVisibility(View.GONE);
        mFacebookLoginButton.setReadPermissions(Arrays.asList(ElrenoConfig.facebookPermissions()));
        // Covers the case where setFacebookCallbacks ran before the view was created.
        // setFacebookCallbacks handles the opposite order.
        if (mFacebookCallback != null && mFacebookCallbackManager != null) {
            mFacebookLoginButton.registerCallback(mFacebookCallbackManager, mFacebookCallback);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // The tag is the LoginButtonTypeCode that styleButton sets. The SeatGeek button skips
        // styleButton, so it gets no tag or listener from this fragment.
        switch ((LoginButtonTypeCode)v.getTag()) {
            case FACEBOOK:
                FirebaseAnalyticsManager.getInstance(getContext()).sendGAEvent(getContext(), R.string.ga_sign_in, ElrenoGACategory.LOGIN, R.string.sign_in_type_facebook);
                if (mFacebookLoginButton != null) {
                    mFacebookLoginButton.performClick();
                }
                break;
            case GOOGLE:
                FirebaseAnalyticsManager.getInstance(getContext()).sendGAEvent(getContext(), R.string.ga_sign_in, ElrenoGACategory.LOGIN, R.string.sign_in_type_google);
                // The host activity handles the result for
                // GoogleSignInManager.GOOGLE_SIGN_IN_REQUEST_CODE.
                mGoogleSignInManager.signInClicked();
                break;
            case EMAIL:
                Intent intent;
                if (mIsLogin) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    FirebaseAnalyticsManager.getInstance(getContext()).sendGAEvent(getContext(), R.string.ga_sign_up, ElrenoGACategory.LOGIN, 0);
                    intent = new Intent(getActivity(), SignUpActivity.class);
                }
                startActivity(intent);
                break;
            case TWITTER:
                FirebaseAnalyticsManager.getInstance(getContext()).sendGAEvent(getContext(), R.string.ga_sign_in, ElrenoGACategory.LOGIN, R.string.sign_in_type_twitter);
                // Progress stays visible while the Twitter flow runs. The activity's result
                // handling hides it or carries on with authentication.
                showProgress();
                TwitterUtil.signInTwitter(getActivity());
                break;
            case SEATGEEK:
                break;
        }
    }

    private LinearLayout mapConfigToLayout(LoginButtonList loginButtonList) {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        if(!TextUtils.isEmpty(loginButtonList.header)) {
            inflateHeader(container, loginButtonList.header, loginButtonList.headerTextColor);
        }

        // Entries that fail hasValidData are skipped, and any null from getButton (a failed
        // SeatGeek button) is dropped before adding.
        loginButtonList.buttons.stream()
                .filter(ElrenoLoginButton::hasValidData)
                .map((ElrenoLoginButton button) -> getButton(container, button))
                .filter(Objects::nonNull)
                .forEach(container::addView);
        return container;
    }

    private void inflateHeader(ViewGroup container, String headerText, String headerTextColor) {
        TextView header = (TextView)getLayoutInflater().inflate(R.layout.login_button_header, container, false);
        header.setText(headerText);
        if(!TextUtils.isEmpty(headerTextColor)) {
            header.setTextColor(ColorUtil.getColorFromHexString(headerTextColor));
        }
        container.addView(header);
    }

    /**
     * Every button is wrapped in an inflated FrameLayout and gets a fixed id per provider type.
     * Two entries of the same type would therefore share an id.
     */
    protected View getButton(ViewGroup container, ElrenoLoginButton config) {
        FrameLayout background = (FrameLayout)getLayoutInflater().inflate(R.layout.sign_in_button_container, container, false);
        Button button;
        switch (config.type) {
            case GOOGLE:
                button = new Button(getActivity(), null, R.attr.googleLoginButtonStyle);
                styleButton(config, button);
                break;
            case SEATGEEK:
                try {
                    button = createSeatGeekButton();
                } catch (ElrenoError e) {
                    ElrenoLogger.showDebugMessage(container.getContext(), e);
                    return null;
                }
                break;
            default:
                button = new Button(getActivity(), null, R.attr.loginButtonStyle);
                styleButton(config, button);
        }

        button.setId(getButtonId(config.type));
        background.addView(button);

        return background;
    }

    private void styleButton(ElrenoLoginButton config, Button button) {
        if(!TextUtils.isEmpty(config.name)) {
            button.setText(config.name);
        }
        if(!TextUtils.isEmpty(config.textColor)) {
            button.setTextColor(ColorUtil.getColorFromHexString(config.textColor));
        }
        if(!TextUtils.isEmpty(config.backgroundColor)) {
            // mutate() gives this button its own background drawable, so the MULTIPLY tint does
            // not spread to other buttons that share the same background.
            button.getBackground().mutate().setColorFilter(ColorUtil.getColorFromHexString(config.backgroundColor), PorterDuff.Mode.MULTIPLY);
        }

        button.setTag(config.type);
        button.setOnClickListener(SignInSelectionFragment.this);
    }

    private int getButtonId(LoginButtonTypeCode type) {
        switch(type) {
            case FACEBOOK:
                return R.id.signInFacebookButton;
            case TWITTER:
                return R.id.signInTwitterButton;
            case EMAIL:
                return R.id.signInEmailButton;
            case GOOGLE:
                return R.id.signInGoogleButton;
            case SEATGEEK:
                return R.id.signInSeatGeekButton;
        }
        // Reached only for a type not listed above. -1 equals View.NO_ID.
        return -1;
    }

    private Button createSeatGeekButton() throws ElrenoError {
        try {
            Class<?> clazz = Class.forName(SEAT_GEEK_BUTTON_CLASS_NAME);
            Constructor<?> ctor = clazz.getConstructor(Context.class);
            // SeatGeek setup runs only after the class and its Context constructor are found.
            SeatgeekUtil.initSeatGeek(getContext());
            return (Button)ctor.newInstance(getContext());
        } catch (Exception e) {
            throw new ElrenoError(e);
        }
    }

    public void setFacebookCallbacks(CallbackManager callbackManager, FacebookCallback<LoginResult> callbackCallback) {
        mFacebookCallbackManager = callbackManager;
        mFacebookCallback = callbackCallback;
        // If the view already exists, the pair is registered right away. Otherwise onCreateView
        // registers it.
        if (mFacebookLoginButton != null) {
            mFacebookLoginButton.registerCallback(callbackManager, callbackCallback);
        }
    }
}
