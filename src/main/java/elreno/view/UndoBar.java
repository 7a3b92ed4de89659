package elreno.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.melrera.elreno.core.R;

/**
 * A bar at the bottom of the activity with a message and an Undo button, shown for a few seconds.
 * Whichever way the bar goes (timeout, Undo, cancel, or a new bar), its dismissed listener is
 * called once, after the undo listener when Undo was tapped.
 */
public final class UndoBar {

    public interface OnUndoClickedListener {
        void onUndoClicked();
    }

    public interface OnUndoBarDismissedListener {
        void onUndoBarDismissed();
    }

    private static final long DISPLAY_DURATION_MS = 4000;

    private final ViewGroup mContainer;
    private final View mBarView;
    private final OnUndoClickedListener mUndoClickedListener;
    private final OnUndoBarDismissedListener mDismissedListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeout = this::dismiss;
    private boolean mDismissed;

    private UndoBar(ViewGroup container, View barView, OnUndoClickedListener undoClickedListener,
                    OnUndoBarDismissedListener dismissedListener) {
        mContainer = container;
        mBarView = barView;
        mUndoClickedListener = undoClickedListener;
        mDismissedListener = dismissedListener;
    }

    /**
     * Shows a new bar. A bar the activity already shows is dismissed first, so its dismissed
     * listener runs before this call returns.
     */
    public static void makeBar(Activity activity, OnUndoClickedListener undoClickedListener,
                               OnUndoBarDismissedListener dismissedListener, @StringRes int messageId) {
        cancel(activity);

        ViewGroup container = activity.findViewById(android.R.id.content);
        View barView = activity.getLayoutInflater().inflate(R.layout.undo_bar, container, false);
        UndoBar bar = new UndoBar(container, barView, undoClickedListener, dismissedListener);
        barView.setTag(bar);
        ((TextView) barView.findViewById(R.id.undoBarMessage)).setText(messageId);
        barView.findViewById(R.id.undoBarButton).setOnClickListener(v -> bar.undo());
        container.addView(barView);
        bar.mHandler.postDelayed(bar.mTimeout, DISPLAY_DURATION_MS);
    }

    /**
     * Dismisses the bar the activity shows, if any, at once.
     */
    public static void cancel(Activity activity) {
        View barView = activity.findViewById(android.R.id.content).findViewById(R.id.undoBar);
        if (barView != null && barView.getTag() instanceof UndoBar) {
            ((UndoBar) barView.getTag()).dismiss();
        }
    }

    private void undo() {
        if (mDismissed) {
            return;
        }
        if (mUndoClickedListener != null) {
            mUndoClickedListener.onUndoClicked();
        }
        dismiss();
    }

    private void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        mHandler.removeCallbacks(mTimeout);
        mContainer.removeView(mBarView);
        if (mDismissedListener != null) {
            mDismissedListener.onUndoBarDismissed();
        }
    }
}
