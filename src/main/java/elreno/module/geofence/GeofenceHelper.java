package elreno.module.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.LocationServices;

/**
 * Geofences are registered with Play services against one broadcast PendingIntent, so all of them
 * are removed together through that same intent. A registration must build its PendingIntent the
 * same way (action, package, request code) for removeGeofences to reach it.
 */
public final class GeofenceHelper {
    private static final String TAG = "GeofenceHelper";
    private static final String GEOFENCE_ACTION_SUFFIX = ".GEOFENCE_TRANSITION";
    private static final int GEOFENCE_REQUEST_CODE = 0;

    private GeofenceHelper() {}

    /**
     * Stops every geofence this app registered, for example on sign-out, so no more transitions
     * are reported for the previous member. The result is only logged.
     */
    public static void removeGeofences(Context context) {
        final Context appContext = context.getApplicationContext();
        LocationServices.getGeofencingClient(appContext)
                .removeGeofences(getGeofencePendingIntent(appContext))
                .addOnFailureListener(e -> Log.w(TAG, "Geofences could not be removed", e));
    }

    private static PendingIntent getGeofencePendingIntent(Context context) {
        Intent intent = new Intent(context.getPackageName() + GEOFENCE_ACTION_SUFFIX);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, GEOFENCE_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
