/*
 * Wraps one FirebaseAnalytics instance, created lazily under double-checked locking, and sends
 * events through sendFirebaseEvent, which rewrites the event name and each non-null bundle value
 * to fit Firebase limits before logging. The descriptor overloads add a widget_type parameter, and
 * the deprecated methods build a bundle with label and category entries; both then go through
 * sendFirebaseEvent.
 */
package elreno.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewType;

import java.util.Map;

import elreno.domain.ElrenoGACategory;
import elreno.java8.ElrenoCollectors;

public class FirebaseAnalyticsManager {

    private final static String CATEGORY_NAME = "category";

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * volatile so the double-checked getInstance never returns a partly constructed manager to
     * another thread.
     */
    private static volatile FirebaseAnalyticsManager sAnalyticsManager;

    private FirebaseAnalyticsManager( Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance and ignore
     * their context.
     */
    public static FirebaseAnalyticsManager getInstance(Context context) {
        if (sAnalyticsManager == null) {
            synchronized (FirebaseAnalyticsManager.class) {
                if (sAnalyticsManager == null) {
                    sAnalyticsManager = new FirebaseAnalyticsManager( context);
                }
            }
        }
        return sAnalyticsManager;
    }

    /**
     * title must be non-null, since its characters are replaced; extras, when given, is changed in
     * place.
     */
    public void sendFirebaseEvent(String title, Bundle extras) {
        // convert event name to Firebase expectation
        title = transformToFirebaseEventName( title);

        // event values must follow Firebase conditions
        if (extras != null) {
            transformToFirebaseEventParams(extras);
        }

        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(title, extras);
        }
    }

    /**
     * A null extras becomes a new bundle; viewType must be non-null, and any existing widget_type
     * entry is overwritten.
     */
    public void sendDescriptorFirebaseEvent(String title, ViewType viewType, Bundle extras) {
        if (null == extras) {
            extras = new Bundle();
        }

        extras.putString("widget_type", viewType.name());
        sendFirebaseEvent(title, extras);
    }

    public void sendDescriptorFirebaseEvent( Context context, int title, ViewType viewType,
                                             Map<String, String> extras) {
        // title is a string resource id; a null map gives a null bundle, which the overload above
        // replaces with an empty one.
        final Bundle b = extras != null ?
                extras.entrySet().stream().collect( ElrenoCollectors.ofBundle(Map.Entry::getKey, Map.Entry::getValue)) : null;
        sendDescriptorFirebaseEvent(context.getString(title), viewType, b);
    }

    public void setFirebaseCurrentScreen(Activity activity, String screenName) {
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    /**
     * For example "Sign In (Main)" becomes "Sign_In_Main": spaces and hyphens turn into
     * underscores and parentheses are dropped.
     */
    private String transformToFirebaseEventName(String name) {
        String value = name.replace( " ", "_");
        value = value.replace( "-", "_");
        value = value.replace( "(", "");
        value = value.replace( ")", "");
        // event names are limited to 40 characters
        return value.substring(0, Math.min(value.length(), 40));
    }

    private void transformToFirebaseEventParams(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null) {
                // The value is stored under the rewritten key, so a key such as "user id" keeps
                // its old entry and also gains a "user_id" entry.
                String newKey = transformToFirebaseEventName(key);
                String strValue = value.toString();
                // parameter values are limited to 100 characters
                extras.putString(newKey, strValue.substring(0, Math.min(100, strValue.length())));
            }
        }
    }

    // Deprecated; use sendFirebaseEvent instead.
    @Deprecated
    public void sendGAEvent( Context context, int title, ElrenoGACategory category, int label) {
        // A label id of 0 means no label: it becomes an empty string, which the three-argument
        // overload leaves out of the bundle.
        sendGAEvent(context, title, category, label == 0 ? "" : context.getString(label));
    }

    // Deprecated; use sendFirebaseEvent instead.
    @Deprecated
    public void sendGAEvent( Context context, int title, ElrenoGACategory category, String label) {
        sendGAEvent(context.getString(title), category.getReadableValue(), label);
    }

    // Deprecated; use sendFirebaseEvent instead.
    @Deprecated
    public void sendGAEvent(String title, String category, String action) {
        // Nothing is logged when title or category is empty; action is stored under the label key.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(category)) {
            Bundle extras = new Bundle();
            if (!TextUtils.isEmpty(action)) {
                extras.putString("label", action);
            }
            if (!TextUtils.isEmpty(category)) {
                extras.putString(CATEGORY_NAME, category);
            }

            sendFirebaseEvent(title, extras);
        }
    }

    public void updateFirebaseCustomerId(String id) {
        // An empty id is sent as null, the same as clearFirebaseCustomerId.
        mFirebaseAnalytics.setUserId(TextUtils.isEmpty(id) ? null : id);
    }

    public void clearFirebaseCustomerId() {
        mFirebaseAnalytics.setUserId(null);
    }
}
