/*
 * Base activity that records its own lifecycle state in flags, so subclasses can ask whether it is
 * created, started, resumed, paused, stopped or destroyed. A lifecycle observer registered on the
 * activity itself sets those flags. On create it also stamps a start time, registers the
 * application with ActivityLifecycleManager and runs AppStateInitializer.
 */
package elreno.module;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import elreno.initializers.AppStateInitializer;
import elreno.util.ActivityLifecycleManager;

public class BaseElrenoActivity extends AppCompatActivity implements LifecycleObserver {
  private boolean mResumed = false;
  private boolean mCreated = false;
  private boolean mPaused = false;
  private boolean mDestroyed = false;
  private boolean mStarted = false;
  private boolean mStopped = false;
  /**
   * Taken from System.nanoTime in onCreate for subclasses to time against; only differences
   * between such values mean anything.
   */
  protected long start;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    start = System.nanoTime();
    getLifecycle().addObserver(this);
    mCreated = true;
    mDestroyed = false;
    ActivityLifecycleManager.getInstance().register(getApplication());
    AppStateInitializer.initialize(this);
  }

  /**
   * Each event sets its own flag and clears the opposite one. Before the first ON_RESUME, both
   * elrenoIsResumed and elrenoIsPaused return false; before ON_START, started and stopped are both
   * false too.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  private void setResumed() {
    mResumed = true;
    mPaused = false;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  private void setPaused() {
    mResumed = false;
    mPaused = true;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  private void setDestroyed() {
    mDestroyed = true;
    mCreated = false;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  private void setStarted() {
    mStarted = true;
    mStopped = false;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  private void setStopped() {
    mStopped = true;
    mStarted = false;
  }

  protected boolean elrenoIsResumed() {
    return mResumed;
  }

  protected boolean elrenoIsCreated() {
    return mCreated;
  }

  protected boolean elrenoIsPaused() {
    return mPaused;
  }

  protected boolean elrenoIsDestroyed() {
    return mDestroyed;
  }

  protected boolean elrenoIsStarted() {
    return mStarted;
  }

  protected boolean elrenoIsStopped() {
    return mStopped;
  }
}
