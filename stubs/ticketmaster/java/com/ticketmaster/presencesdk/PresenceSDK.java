// Stand-in for the Ticketmaster Presence SDK, which no package registry serves. Written only from what the app
// calls (elreno.module.tm.PresenceSdkHostActivity, TicketmasterEventsActivity, elreno.util.TicketmasterUtil); it
// talks to no server and its sign-in is a button.
package com.ticketmaster.presencesdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ticketmaster.presencesdk.login.PresenceLoginListener;
import com.ticketmaster.presencesdk.login.PresenceSdkConfigListener;
import com.ticketmaster.presencesdk.login.TMLoginApi;
import com.ticketmaster.presencesdk.login.UserInfoManager;
import com.ticketmaster.presencesdk.util.PresenceSdkTheme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The tickets SDK: configured once with setConfig, then start shows its screen in a container of
 * the host activity. Signed out, the screen offers to sign in; signed in, it lists the member's
 * events (the stand-in has none). Sign-in state lasts for the process.
 */
public class PresenceSDK {

    private static final TMLoginApi.BackendName BACKEND = TMLoginApi.BackendName.DEFAULT;

    private static PresenceSDK sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<PresenceSdkConfigListener> mConfigListeners = new ArrayList<>();

    private boolean mIsConfigSet;
    private String mApiKey;
    private String mClientId;

    private int mButtonColor = Color.DKGRAY;
    private int mHeaderColor = Color.DKGRAY;
    private int mHighlightColor = Color.WHITE;
    private PresenceSdkTheme mTheme;

    private boolean mIsLoggedIn;
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private WeakReference<ViewGroup> mContainer = new WeakReference<>(null);
    private WeakReference<PresenceLoginListener> mLoginListener = new WeakReference<>(null);

    /**
     * Told, on the main thread, what the SDK knows of the signed-in member.
     */
    public interface MemberInfoCompletionCallback {

        /**
         * memberInfo is null, with a message, when nobody is signed in.
         */
        void onMemberInfoLoaded(UserInfoManager.MemberInfo memberInfo, String errorMessage);
    }

    private PresenceSDK() {
    }

    public static synchronized PresenceSDK getPresenceSDK(Context context) {
        if (sInstance == null) {
            sInstance = new PresenceSDK();
        }
        return sInstance;
    }

    /**
     * The configuration works when both the API key and the client id are given; registered
     * config listeners are told.
     */
    public void setConfig(String apiKey, String clientId, boolean useNewAccountsManager) {
        mApiKey = apiKey;
        mClientId = clientId;
        mIsConfigSet = true;
        for (PresenceSdkConfigListener listener : mConfigListeners) {
            postConfigResult(listener);
        }
    }

    /**
     * A listener registered after setConfig is told the result at once (on the main thread).
     */
    public void registerConfigListener(PresenceSdkConfigListener listener) {
        if (!mConfigListeners.contains(listener)) {
            mConfigListeners.add(listener);
        }
        if (mIsConfigSet) {
            postConfigResult(listener);
        }
    }

    public void unregisterConfigListener(PresenceSdkConfigListener listener) {
        mConfigListeners.remove(listener);
    }

    private void postConfigResult(PresenceSdkConfigListener listener) {
        mMainHandler.post(() -> {
            // Not told once unregistered in the meantime.
            if (!mConfigListeners.contains(listener)) {
                return;
            }
            if (TextUtils.isEmpty(mApiKey) || TextUtils.isEmpty(mClientId)) {
                listener.onPresenceSdkConfigFailed("API key and client id are required");
            } else {
                listener.onPresenceSdkConfigSuccessful();
            }
        });
    }

    /**
     * One colour for the buttons and the header of the SDK screen.
     */
    public void setBrandingColor(int color) {
        mButtonColor = color;
        mHeaderColor = color;
    }

    /**
     * Colours (ARGB) of the buttons, of the header and of the button text of the SDK screen.
     */
    public void setBrandingColors(int buttonColor, int headerColor, int highlightColor) {
        mButtonColor = buttonColor;
        mHeaderColor = headerColor;
        mHighlightColor = highlightColor;
    }

    public void setTheme(PresenceSdkTheme theme) {
        mTheme = theme;
    }

    /**
     * Shows the SDK screen in the activity's view of that id, replacing what it held; sign-in
     * events go to the listener.
     */
    public void start(Activity activity, int containerId, PresenceLoginListener listener) {
        mActivity = new WeakReference<>(activity);
        mContainer = new WeakReference<>(activity.findViewById(containerId));
        mLoginListener = new WeakReference<>(listener);
        showScreen();
        if (!mIsLoggedIn) {
            listener.onLoginWindowDidDisplay(BACKEND);
        }
    }

    public void getMemberInfo(TMLoginApi.BackendName backendName, MemberInfoCompletionCallback callback) {
        final boolean isLoggedIn = mIsLoggedIn;
        mMainHandler.post(() -> {
            if (isLoggedIn) {
                callback.onMemberInfoLoaded(new UserInfoManager.MemberInfo(false), null);
            } else {
                callback.onMemberInfoLoaded(null, "Not signed in");
            }
        });
    }

    public boolean isLoggedIn() {
        return mIsLoggedIn;
    }

    /**
     * Signs out; the listener of the started screen is told and the screen offers to sign in
     * again. Does nothing when nobody is signed in.
     */
    public void logOut() {
        if (!mIsLoggedIn) {
            return;
        }
        mIsLoggedIn = false;
        showScreen();
        PresenceLoginListener listener = mLoginListener.get();
        if (listener != null) {
            listener.onLogoutSuccessful(BACKEND);
            listener.onLogoutAllSuccessful();
        }
    }

    private void logIn() {
        mIsLoggedIn = true;
        showScreen();
        PresenceLoginListener listener = mLoginListener.get();
        if (listener != null) {
            listener.onLoginSuccessful(BACKEND, "{}");
        }
    }

    private void showScreen() {
        ViewGroup container = mContainer.get();
        Activity activity = mActivity.get();
        if (container == null || activity == null) {
            return;
        }
        Context context = container.getContext();
        boolean isLight = mTheme == PresenceSdkTheme.LIGHT;
        int textColor = isLight ? Color.BLACK : Color.WHITE;

        LinearLayout screen = new LinearLayout(context);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(isLight ? Color.WHITE : Color.BLACK);

        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        TextView header = new TextView(context);
        header.setText("My Tickets");
        header.setTextColor(Color.WHITE);
        header.setTextSize(20);
        header.setBackgroundColor(mHeaderColor);
        header.setPadding(padding, padding, padding, padding);
        screen.addView(header);

        TextView message = new TextView(context);
        message.setTextColor(textColor);
        message.setPadding(padding, padding, padding, padding);
        screen.addView(message);

        if (mIsLoggedIn) {
            message.setText("No upcoming events.");
        } else {
            message.setText("Sign in to see your tickets.");
            Button signIn = new Button(context);
            signIn.setText("Sign in");
            signIn.setTextColor(mHighlightColor);
            signIn.setBackgroundColor(mButtonColor);
            signIn.setGravity(Gravity.CENTER);
            signIn.setOnClickListener(view -> logIn());
            screen.addView(signIn, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        container.removeAllViews();
        container.addView(screen, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The host's menu may depend on isLoggedIn.
        activity.invalidateOptionsMenu();
    }
}
