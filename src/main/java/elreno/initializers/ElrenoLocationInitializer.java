package elreno.initializers;

import android.content.Context;
import android.location.Location;

import elreno.manager.location.LocalLocationManager;
import elreno.util.PermissionsUtil;

/**
 * Starts location updates once the fine location permission is held, so the venue and geofence
 * checks find a current fix.
 */
public class ElrenoLocationInitializer {

    public static void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        // Requesting updates without the permission throws a SecurityException.
        if (!PermissionsUtil.hasFineLocationPermission(appContext)) {
            return;
        }
        Location location = LocalLocationManager.INSTANCE.getLiveLocation().getValue();
        // A fix younger than five minutes is still good; updates are requested only without one.
        // They run until a screen that uses location removes them (LocalLocationManager shares
        // one callback).
        if (LocalLocationManager.INSTANCE.isExpiredLocation(location)) {
            LocalLocationManager.INSTANCE.getLocationUpdates(appContext);
        }
    }
}
