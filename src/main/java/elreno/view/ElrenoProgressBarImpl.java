package elreno.view;

import android.view.View;

/**
 * Shows and hides an inline progress view. A delayed show is dropped when hide comes first, so
 * quick requests never flash the indicator.
 */
public class ElrenoProgressBarImpl {
    private static final long SHOW_DELAY_MS = 500;

    private final View mProgressView;
    private final Runnable mShowRunnable = this::show;

    public ElrenoProgressBarImpl(View progressView) {
        mProgressView = progressView;
    }

    public void show() {
        mProgressView.removeCallbacks(mShowRunnable);
        mProgressView.setVisibility(View.VISIBLE);
    }

    public void showWithDelay() {
        mProgressView.removeCallbacks(mShowRunnable);
        mProgressView.postDelayed(mShowRunnable, SHOW_DELAY_MS);
    }

    public void hide() {
        mProgressView.removeCallbacks(mShowRunnable);
        mProgressView.setVisibility(View.GONE);
    }
}
