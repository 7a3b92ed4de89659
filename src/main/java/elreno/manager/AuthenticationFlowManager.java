package elreno.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.config.MainElrenoConfig;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;

import java.lang.ref.WeakReference;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.ElrenoConfig;
import elreno.domain.ElrenoGACategory;
import elreno.module.ElrenoActivity;
import elreno.module.auth.PartialAccountCreatedActivity;
import elreno.module.main.ElrenoLogger;
import elreno.module.main.view.ElrenoInitializeErrorDialog;
import elreno.providers.ElrenoConfigProvider;
import elreno.service.ElrenoError;
import elreno.service.retrofit.callback.ElrenoRetrofitErrorCallback;
import elreno.util.ElrenoNavigator;
import elreno.util.ViewDescriptorUtils;

/**
 * Completes a user's authentication requests (transitioning the user to a target destination)
 */
public class AuthenticationFlowManager implements DialogInterface.OnDismissListener {
    /**
     * 30 * 1000 = 30000 ms (30 seconds), compared against millisecond differences from
     * Date.getTime().
     */
    private static final int ACCOUNT_CREATE_WINDOW = 30 * 1000;
    /**
     * Held weakly so this manager does not keep a finished activity alive. get() may return null
     * once the activity is collected.
     */
    private WeakReference<ElrenoActivity> mActivity;
    /**
     * Target after authentication. When set, it takes priority over the config target, and it is
     * reset to null after each navigation.
     */
    private Intent mAuthenticatedIntent;

    /**
     * Sets up an intent that should be started after the authentication workflow has
     * successfully completed (e.g. user has authenticated)
     * @param intent intent to start
     */
    public void setAuthenticatedIntent(Intent intent) {
        mAuthenticatedIntent = intent;
    }

    /**
     * Post successful authentication callback
     * @param activity current activity
     * @param isFullAuthenticationFlow indicates if the entire authentication flow finished
     */
    public void authenticationComplete(FragmentActivity activity, boolean isFullAuthenticationFlow) {
        // Requires AccountManager to hold an account with a registration date.
        FirebaseAnalyticsManager firebaseAnalyticsManager =
                FirebaseAnalyticsManager.getInstance(activity);

        Account clientAccount = AccountManager.getInstance().getAccount();

        Date current = new Date();
        // Example: registered 10 s ago gives 10000 < 30000, so the sign-up event is sent. A
        // registration time ahead of the device clock gives a negative difference and also counts
        // as sign-up.
        long difference = current.getTime() - clientAccount.registrationDateTime.getTime();
        if (difference < ACCOUNT_CREATE_WINDOW) {
            firebaseAnalyticsManager.sendGAEvent(activity, R.string.ga_sign_up_complete,
                    ElrenoGACategory.LOGIN, 0);
        } else {
            firebaseAnalyticsManager.sendGAEvent(activity, R.string.ga_sign_in_complete,
                    ElrenoGACategory.LOGIN, 0);
        }

        // Check if the account needs to be setup
        if (!clientAccount.hasFan360() && isFullAuthenticationFlow) {
            // Determine if we should send the user to PartialAccountCreatedActivity or not.
            // Accounts created before ACCOUNT_CREATE_WINDOW skip the account setup.
            boolean shouldSendToSignUpFlow = difference < ACCOUNT_CREATE_WINDOW
                    && !clientAccount.hasPreferredEmail();
            // The current activity is finished so back does not return to it. The return skips the
            // normal navigation.
            if (shouldSendToSignUpFlow) {
                activity.startActivity(new Intent(activity, PartialAccountCreatedActivity.class));
                activity.finish();
                return;
            }
        }

        finishAuthenticationFlow(activity);
    }

    /**
     * Completes the authentication flow
     * @param activity activity host
     */
    public void finishAuthenticationFlow(FragmentActivity activity) {
        finishAuthenticationFlow(activity, false);
    }

    /**
     * Completes the authentication flow.
     * @param activity host activity (current activity view)
     * @param isExpansion indicates if the target should be started in a new, cleared task
     */
    public void finishAuthenticationFlow(FragmentActivity activity, boolean isExpansion) {
        // Navigation waits for the config, because the server config can supply the target.
        ElrenoConfigProvider.initialize(activity, generateConfigCallback(activity, isExpansion));
    }

    /**
     * Generates a config callback.
     * @param activity current activity
     * @param isExpansion indicates if the target should be started in a new, cleared task
     */
    private Callback<MainElrenoConfig> generateConfigCallback(final FragmentActivity activity,
                final boolean isExpansion) {
        return new ElrenoRetrofitErrorCallback<MainElrenoConfig>(activity) {
            @Override
            protected void onSuccess(Call<MainElrenoConfig> call,
                                     Response<MainElrenoConfig> response) {
                // The body may be null. finishNavigation then falls back to the home intent.
                MainElrenoConfig elrenoConfig = response.body();

                finishNavigation(elrenoConfig, activity, isExpansion);
            }

            @Override
            public void onFailure(Call<MainElrenoConfig> call, Throwable t) {
                // Don't do anything if the activity shut down before we could give the user an
                // error
                if (activity.isFinishing() ||
                        !activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    return;
                }

                // If the token has expired, we need to unauthenticate the user
                if (t instanceof ElrenoError && ((ElrenoError)t).isSessionExpiredError()) {
                    AuthenticationManager.getInstance().unauthenticate(activity);
                    return;
                }

                ElrenoLogger.showGenericError(activity, t);
                // If the user isn't authenticated, show the initialization error dialog.
                if (!AuthenticationManager.getInstance().isAuthenticated(activity)) {
                    ElrenoInitializeErrorDialog dialogFragment =
                            ElrenoInitializeErrorDialog.newInstance(t);
                    dialogFragment.show(activity.getSupportFragmentManager(),
                            "initErrorDialog");
                }
            }
        };
    }

    /**
     * Finishing action in the authentication flow, where a user is redirected to their target page
     * @param config config from the server
     * @param activity current activity
     * @param isExpansion indicates if the target should be started in a new, cleared task
     */
    private void finishNavigation(MainElrenoConfig config, Activity activity, boolean isExpansion) {
        // A config target is used only if no intent was set explicitly and the target is a valid
        // navigation.
        if (mAuthenticatedIntent == null && config != null) {
            NavigableDescriptor target = config.target;
            if (target != null && ViewDescriptorUtils.isValidNavigation(target)) {
                mAuthenticatedIntent = ElrenoNavigator.generateIntent(activity, config.target);
            }
        }

        if (mAuthenticatedIntent == null) {
            mAuthenticatedIntent = ElrenoNavigator.getHomeIntent(activity);
        }

        // Notify other expansions that the user has authenticated
        String action = getAuthenticatedAction(activity);
        if (!TextUtils.isEmpty(action)) {
            Intent authenticatedIntent = new Intent(action);
            activity.sendBroadcast(authenticatedIntent);
        }

        // Deep links in the app's own scheme are wrapped by getAuthenticatedIntent. All other
        // intents are retargeted to the current app.
        if (mAuthenticatedIntent.getData() != null && mAuthenticatedIntent.getScheme()
                .equals(ElrenoConfig.getBaseDeepLinkScheme())) {
            mAuthenticatedIntent = ElrenoNavigator.getAuthenticatedIntent(activity,
                    mAuthenticatedIntent);
        } else {
            mAuthenticatedIntent =
                    ElrenoNavigator.updateIntentTargetToCurrentApp(activity, mAuthenticatedIntent);
        }

        // Clear activities on top of the target
        mAuthenticatedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Together with CLEAR_TOP, an existing instance of the target receives the intent instead
        // of being recreated.
        mAuthenticatedIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (isExpansion) {
            // CLEAR_TASK takes effect only together with NEW_TASK, so both are added.
            mAuthenticatedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAuthenticatedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // Only the target start is guarded. The home fallback below is not.
        try {
            activity.startActivity(mAuthenticatedIntent);
        } catch (ActivityNotFoundException e) {
            // Fall back to the home screen
            activity.startActivity(ElrenoNavigator.getHomeIntent(activity));
        }

        // Reset so a later flow does not reuse this target, which would otherwise take priority
        // over its config.
        mAuthenticatedIntent = null;
        activity.finish();

        if (mActivity != null) {
            mActivity = null;
        }
    }

    /**
     * Broadcast action sent when a user authenticates (so expansions can update as necessary)
     * @param context context
     * @return broadcast string action
     */
    public String getAuthenticatedAction(Context context) {
        return context.getApplicationContext().getPackageName() + ".AUTHENTICATED";
    }

    /**
     * Callback that is called when the dialog is dismissed
     * @param dialog dialog being dismissed
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Passes false, so the partial-account redirect is never taken from here. Nothing happens
        // unless mActivity is set and still referenced.
        ElrenoActivity activity = mActivity != null ? mActivity.get() : null;
        if (activity != null) {
            authenticationComplete(activity, false);
        }
    }
}
