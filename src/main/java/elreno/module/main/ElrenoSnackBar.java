/*
 * Builds Material snackbars with white text. They are anchored to the first CoordinatorLayout
 * found under the activity's content view, or to the content view itself when there is none.
 */
package elreno.module.main;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class ElrenoSnackBar {

    /**
     * The span runs over the whole text with INCLUSIVE_INCLUSIVE flags, so every character is
     * drawn white.
     */
    public static Snackbar make(Activity activity, CharSequence text, int duration) {
        View view = findViewInActivity(activity);

        Spannable spannable = new SpannableStringBuilder(text);
        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return Snackbar.make(view, spannable, duration);
    }

    /**
     * Resolves the string resource against the activity, then uses the CharSequence overload.
     */
    public static Snackbar make(Activity activity, int resourceId, int duration) {
        return make(activity, activity.getString(resourceId), duration);
    }

    // find either the content view or the coordinator layout if it exists
    private static View findViewInActivity(final Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (view instanceof ViewGroup) {
            CoordinatorLayout coordinatorLayout = findCoordinatorLayout((ViewGroup) view);
            if (coordinatorLayout != null) {
                view = coordinatorLayout;
            }
        }
        return view;
    }

    // recursively search viewgroup for coordinatorlayout
    private static CoordinatorLayout findCoordinatorLayout(final ViewGroup parent) {
        // Depth-first in child order: returns the first CoordinatorLayout met, searching each
        // child group fully before its next sibling, or null when the subtree has none. The parent
        // itself is not tested, only its descendants.
        for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof CoordinatorLayout) {
                return (CoordinatorLayout) child;
            } else if (child instanceof ViewGroup) {
                CoordinatorLayout coordinatorLayout = findCoordinatorLayout((ViewGroup) child);
                if (coordinatorLayout != null) {
                    return coordinatorLayout;
                }
            }
        }
        return null;
    }


}
