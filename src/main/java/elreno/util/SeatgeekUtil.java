package elreno.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public final class SeatgeekUtil {
    private static final String TAG = "SeatgeekUtil";

    /**
     * Entry point of the optional SeatGeek module, looked up by name so this class compiles and
     * runs without it. The module must have a static initialize(Context) there.
     */
    private static final String SEATGEEK_INITIALIZER_NAME = "elreno.module.seatgeek.ElrenoSeatgeekInitializer";

    private SeatgeekUtil() {}

    /**
     * Starts the SeatGeek module with the application context. Does nothing when the module is
     * absent; a failure inside it is logged, not thrown.
     */
    public static void initSeatGeek(Context context) {
        if (context == null) {
            return;
        }
        try {
            Class<?> initializer = Class.forName(SEATGEEK_INITIALIZER_NAME);
            Method initialize = initializer.getMethod("initialize", Context.class);
            initialize.invoke(null, context.getApplicationContext());
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            // No SeatGeek module in this app.
        } catch (Exception e) {
            Log.e(TAG, "SeatGeek initialization failed", e);
        }
    }
}
