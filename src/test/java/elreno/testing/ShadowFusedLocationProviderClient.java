/*
 * Replaces Play services' fused location client under Robolectric by routing each call to the
 * platform LocationManager's GPS provider. getLastLocation returns the last known GPS fix.
 * requestLocationUpdates registers a LocationListener that wraps each fix in a one-element
 * LocationResult for the caller's callback, and removeLocationUpdates unregisters that same
 * listener. The static map links each callback to its listener so removal can find it, and the
 * resetter empties it between tests.
 */
package elreno.testing;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for Play services' fused location, which Robolectric has not (its tasks fail with "API not available"):
 * fixes come from the platform's GPS provider, that is from Robolectric's LocationManager shadow.
 */
@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {

    /**
     * Static, so it outlives any one shadow instance; removeUpdates needs the exact listener
     * object that was registered, which is why it is kept here keyed by callback.
     */
    private static final Map<LocationCallback, LocationListener> sListeners = new HashMap<>();

    /**
     * Looked up on every call from the current test's Application, so each test talks to its own
     * LocationManager shadow.
     */
    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Implementation
    protected Task<Location> getLastLocation() {
        return Tasks.forResult(locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        sListeners.put(callback, listener);
        // The request's interval becomes the minimum time and 0 metres the minimum distance; a
        // null looper falls back to the calling thread's looper.
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, listener,
                looper != null ? looper : Looper.myLooper());
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = sListeners.remove(callback);
        // Null when the callback was never registered or was already removed; then nothing is
        // unregistered.
        if (listener != null) {
            locationManager().removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    @Resetter
    public static void reset() {
        sListeners.clear();
    }
}
