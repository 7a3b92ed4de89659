/*
 * Static checks of the running Android API level. Each returns true when the device is at or above
 * the named release, so callers can guard calls to newer platform APIs.
 */
package elreno;

import android.os.Build;

/**
 * Checks of the platform API level the app runs on.
 */
public final class OS {

    /**
     * There are only static methods, so no instances are made.
     */
    private OS() {
    }

    public static boolean hasJellyBeanMR1Level17() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasLollipopLevel21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMarshmallowLevel23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasNougatLevel24() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean hasOreoLevel26() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
