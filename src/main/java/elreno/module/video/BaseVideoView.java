package elreno.module.video;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.PlayerView;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;

import elreno.view.described.DescribedView;

/**
 * This view could be used as a base for any video view in Elreno. It may already implement the
 * common methods listed in {@link ElrenoVideoViewListener}. But will also be required by all
 * views to implement {@link #getVideoListener()} which could return a listener for playing the
 * video.
 * <p>
 * If {@link #getVideoListener()} returns null then the default method implementations do nothing.
 *
 * @param <T> the type of {@link ViewDescriptor} the view accepts
 */

public abstract class BaseVideoView<T extends ViewDescriptor> extends DescribedView<T>
    implements ElrenoVideoViewListener {

  /**
   * Each shorter constructor passes null attributes and a default style of 0 down to the
   * three-argument form.
   */
  public BaseVideoView(Context context) {
    this(context, null);
  }

  public BaseVideoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void onPause() {
    // With no delegate, every listener method below does nothing or returns a neutral value.
    if (getVideoListener() != null) {
      getVideoListener().onPause();
    }
  }

  @Override
  public void onResume() {
    if (getVideoListener() != null) {
      getVideoListener().onResume();
    }
  }

  @Override
  public PlayerView setupPlayer() {
    if (getVideoListener() != null) {
      return getVideoListener().setupPlayer();
    }
    // Callers get null when there is no delegate and must not assume a player view exists.
    return null;
  }

  @Override
  public void releasePlayer() {
    if (getVideoListener() != null) {
      getVideoListener().releasePlayer();
    }
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    if (getVideoListener() != null) {
      getVideoListener().setPlayWhenReady(playWhenReady);
    }
  }

  @Override
  public boolean isInBounds(Rect scrollBounds) {
    if (getVideoListener() != null) {
      return getVideoListener().isInBounds(scrollBounds);
    }
    // Without a delegate the view always counts as out of bounds, so scroll-driven playback never
    // starts it.
    return false;
  }

  /**
   * This method is used when we are calculating if a video is in bounds in listview scroll we
   * require a delegate view that it can trigger the methods in {@link ElrenoVideoViewListener}.
   *
   * @return the delegate view that will implement the {@link ElrenoVideoViewListener}
   */
  protected abstract ElrenoVideoViewListener getVideoListener();

}
