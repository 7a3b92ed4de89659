/*
 * Extends Robolectric's JobScheduler shadow so that work given to enqueue(job, work) is also kept
 * in a static queue as (service class name, intent) pairs, while the superclass still records the
 * enqueue. runQueuedWork later drains that queue in order on the calling thread, creating each
 * named service once and calling JobIntentService.onHandleWork with each intent. The queue is
 * guarded by its own lock and cleared by the resetter between tests.
 */
package elreno.testing;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.app.Service;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Robolectric's JobScheduler drops the work of enqueue(job, work); this one keeps it, and {@link #runQueuedWork()}
 * hands it to the JobIntentService the job names, as the platform does (one service instance per service class).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    /**
     * Each entry is {service class name as String, Intent}, oldest first.
     */
    private static final List<Object[]> sQueued = new ArrayList<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        // Same lock as runQueuedWork and reset, so an enqueue from another thread cannot race with
        // draining.
        synchronized (sQueued) {
            sQueued.add(new Object[]{job.getService().getClassName(), work.getIntent()});
        }
        return super.enqueue(job, work);
    }

    /** Runs the queued work on this thread; work queued meanwhile runs too. */
    public static void runQueuedWork() {
        // Local to one drain: a service built here is reused for later items of the same class
        // only within this call; the next call builds new instances.
        Map<String, Service> services = new LinkedHashMap<>();
        while (true) {
            Object[] next;
            synchronized (sQueued) {
                if (sQueued.isEmpty()) {
                    return;
                }
                // The lock is dropped before the work runs, so work that onHandleWork enqueues is
                // added freely and picked up by a later pass of this loop.
                next = sQueued.remove(0);
            }
            try {
                String className = (String) next[0];
                if (!services.containsKey(className)) {
                    // Builds the service and runs onCreate once per class name; an unknown name
                    // fails with ClassNotFoundException, rethrown below as IllegalStateException.
                    services.put(className, Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create().get());
                }
                // onHandleWork is declared protected on JobIntentService, so it is looked up there
                // and invoked reflectively; virtual dispatch reaches the subclass's override.
                Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                onHandleWork.setAccessible(true);
                onHandleWork.invoke(services.get(className), next[1]);
            } catch (InvocationTargetException e) {
                // Rethrows what onHandleWork threw as the cause; items not yet taken stay queued
                // until reset.
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Resetter
    public static void reset() {
        synchronized (sQueued) {
            sQueued.clear();
        }
    }
}
