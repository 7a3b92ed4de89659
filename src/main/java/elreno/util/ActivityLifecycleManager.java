package elreno.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's resumed activities, so work that needs a foreground activity (such as showing
 * a dialog fragment) can wait while none is visible.
 */
public final class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static ActivityLifecycleManager sInstance;

    private boolean mRegistered = false;
    private int mResumedCount = 0;

    private ActivityLifecycleManager() {
    }

    public static synchronized ActivityLifecycleManager getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityLifecycleManager();
        }
        return sInstance;
    }

    /**
     * Called on every activity creation; only the first call registers. Registering from the first
     * activity's onCreate still counts that activity, because its onResume comes later.
     */
    public synchronized void register(Application application) {
        if (!mRegistered && application != null) {
            application.registerActivityLifecycleCallbacks(this);
            mRegistered = true;
        }
    }

    /**
     * True while at least one activity is between onResume and onPause. During a switch between
     * two screens this is briefly false, after the old one pauses and before the new one resumes.
     */
    public synchronized boolean isActivityVisible() {
        return mResumedCount > 0;
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        mResumedCount++;
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        // Never below zero, in case a pause arrives for a resume seen before registration.
        mResumedCount = Math.max(0, mResumedCount - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
