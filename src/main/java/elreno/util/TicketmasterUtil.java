/*
 * Reaches the Presence SDK only through reflection on class and method names, so nothing here
 * links to the SDK directly. One method checks whether the SDK class can be loaded. The other gets
 * the SDK instance through getPresenceSDK(Context) and calls logOut on it.
 */
package elreno.util;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TicketmasterUtil {

    /**
     * Do some introspection to determine if the TM SDK is present in the current application
     */
    public static boolean hasTicketmasterSDK() {
        boolean result = false;

        try {
            // Any exception from the lookup, including ClassNotFoundException, leaves the result
            // false.
            Class.forName("com.ticketmaster.presencesdk.PresenceSDK");
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Calls static getPresenceSDK with a null receiver, then logOut on the returned instance.
     * Lookup failures, and exceptions thrown inside the SDK calls (which arrive wrapped as
     * InvocationTargetException), are ignored, so a missing SDK makes this a no-op.
     */
    public static void ticketmasterLogOut(Context context) {
        try {
            Class sdkClazz = Class.forName("com.ticketmaster.presencesdk.PresenceSDK");
            Method getInstanceMethod = sdkClazz.getMethod("getPresenceSDK", Context.class);
            Object sdkInstance = getInstanceMethod.invoke(null, context);
            Method logOutMethod = sdkClazz.getMethod("logOut");
            logOutMethod.invoke(sdkInstance);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

}
