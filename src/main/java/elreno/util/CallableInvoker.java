package elreno.util;

import android.util.Log;

import java.util.concurrent.Callable;

public final class CallableInvoker {
    private static final String TAG = "CallableInvoker";

    private CallableInvoker() {}

    /**
     * Calls the handler and drops its result. A null handler does nothing, and an exception thrown
     * by the handler is logged, never passed on to the caller.
     */
    public static void invoke(Callable<Boolean> callable) {
        if (callable == null) {
            return;
        }
        try {
            callable.call();
        } catch (Exception e) {
            Log.e(TAG, "Handler failed", e);
        }
    }
}
