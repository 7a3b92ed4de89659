/*
 * Tracks whether one view is in the viewport and tells a listener only when that state flips.
 * Scroll-driven inViewport and outOfViewport calls update the flag directly. Attaching, or the
 * container becoming visible, either marks the view visible at once or installs an on-draw
 * listener that marks it visible on the first draw where it is visible. Detaching, or the
 * container hiding, reports exit and removes that draw listener.
 */
package elreno.view.listeners.impl;

import android.view.View;
import android.view.ViewTreeObserver;

import elreno.util.ViewDescriptorUtils;
import elreno.view.listeners.ViewViewportStateChangedListener;
import elreno.view.listeners.ViewViewportWatcher;

public class DefaultViewViewportWatcherImpl implements ViewViewportWatcher {
	private final ViewViewportStateChangedListener mListener;
	private boolean mVisible;
	private ReportVisibilityOnDrawListener mVisibilityDrawListener;
	private final View view;

	public DefaultViewViewportWatcherImpl(View view, ViewViewportStateChangedListener listener) {
		this.view = view;
		this.mListener = listener;
	}


	@Override
	public void inViewport() {
		markVisible();
	}


	private void markVisible() {
		// enteredViewport fires only on a hidden-to-visible transition, so repeated inViewport
		// calls report once. The flag is set even when there is no listener.
		if (!mVisible && mListener != null) {
			mListener.enteredViewport();
		}
		mVisible = true;
	}

	@Override
	public void outOfViewport() {
		markNotVisible();
	}

	@Override
	public void containerHidden() {
		onDetachedFromWindow();
	}

	@Override
	public void containerVisible() {
		onAttachedToWindow();
	}

	private void markNotVisible() {
		if (mVisible && mListener != null) {
			mListener.exitingViewport();
		}
		mVisible = false;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void onAttachedToWindow() {
		// An already-visible view keeps its state. Otherwise the previous draw listener is removed
		// before a new one is added, so attaching twice leaves only one registered.
		if (!mVisible) {
			if (ViewDescriptorUtils.isViewVisible(view)) {
				markVisible();
			} else {
				removeDrawListener(view);
				mVisibilityDrawListener = new ReportVisibilityOnDrawListener(view);
				view.getViewTreeObserver().addOnDrawListener(mVisibilityDrawListener);
			}
		}
	}

	public void onDetachedFromWindow() {
		markNotVisible();
		removeDrawListener(view);
	}

	private void removeDrawListener(View view) {
		try {
			// The draw listener stays registered after it marks the view visible, until this runs
			// on detach or on the next attach.
			view.getViewTreeObserver().removeOnDrawListener(mVisibilityDrawListener);
			mVisibilityDrawListener = null;
		} catch (IllegalStateException ise) {
			// the view tree observer is no longer alive
		}
	}

	private class ReportVisibilityOnDrawListener implements ViewTreeObserver.OnDrawListener {
		private final View view;

		private ReportVisibilityOnDrawListener(View view) {
			this.view = view;
		}

		@Override
		public void onDraw() {
			if (!isVisible() && ViewDescriptorUtils.isViewVisible(view)) {
				markVisible();
			}
		}
	}
}
