package elreno.util;

import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Static helpers only; the private constructor blocks instances.
 */
public final class ActionBarHelper {

    private ActionBarHelper() {

    }

    /**
     * Colors the whole current title. A null title is left as is, so call this after the title has
     * been set.
     */
    public static void setTitleColor(@NonNull ActionBar actionBar, @NonNull int color) {
        if (actionBar.getTitle() != null) {
            Spannable spannableActionBarTitle = new SpannableString(actionBar.getTitle());
            // INCLUSIVE_INCLUSIVE means text later inserted at either end of the title also takes
            // the color.
            spannableActionBarTitle.setSpan(new ForegroundColorSpan(color), 0, spannableActionBarTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(spannableActionBarTitle);
        }
    }

    /**
     * Replaces the title text but keeps the color of the first ForegroundColorSpan on the old
     * title. A plain (non-Spannable) or uncolored old title gives an uncolored new one.
     */
    public static void updateTitleWithCurrentColor(@NonNull ActionBar actionBar, String title) {
        Integer color = null;
        CharSequence currentTitle = actionBar.getTitle();
        if (currentTitle != null && currentTitle instanceof Spannable) {
            Spannable spannable = (Spannable) currentTitle;

            ForegroundColorSpan[] spans = spannable.getSpans(0, spannable.length(), ForegroundColorSpan.class);
            if (spans.length > 0) {
                color = spans[0].getForegroundColor();
            }
        }

        // The color must be read before this call, because setting the title discards the old
        // spans.
        actionBar.setTitle(title);

        if (color != null) {
            setTitleColor(actionBar, color);
        }
    }

    /**
     * Sets the tile of the action bar if it is showing any part of the activity.
     *
     * @param activity the activity.
     * @param title    the title text.
     */
    public static void setTitle(AppCompatActivity activity, String title) {
        if (activity != null && activity.getSupportActionBar() != null) {
            // Handles a null title to a blank title instead of blowing up below
            if (title == null) {
                title = "";
            }

            // Sets the title on the action bar.
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setTitle(title);

            // Force the options menu to update
            android.os.Handler handler = new android.os.Handler();
            // new Handler() binds to the calling thread's Looper, so this must run on a Looper
            // thread. The menu is rebuilt on a later pass, after the title change.
            handler.post(activity::invalidateOptionsMenu);
        }
    }

    /**
     * Sets the tile of the action bar.
     *
     * @param activity   the activity.
     * @param locationId the location id of title text.
     */
    public static void setTitle(AppCompatActivity activity, int locationId) {
        // getString throws if the id is not a string resource.
        if (activity != null) {
            setTitle(activity, activity.getString(locationId));
        }
    }

    /**
     * Clears the title of the action bar.
     *
     * @param activity the activity.
     */
    public static void clearTitle(AppCompatActivity activity) {
        // Still enables title display and posts a menu invalidation, like any other title.
        setTitle(activity, "");
    }

    /**
     * Resets the navigation type on the action bar.
     *
     * @param activity the activity.
     */
    public static void resetNavigationType(AppCompatActivity activity) {
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    /**
     * Resets the action bar.
     *
     * @param activity the activity.
     */
    public static void resetActionBar(AppCompatActivity activity) {
        // Clears off any previously set title, and resets the navigation mode
        clearTitle(activity);
        // Does nothing when the activity or its support action bar is null.
        resetNavigationType(activity);
    }
}
