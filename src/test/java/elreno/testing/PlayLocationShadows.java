package elreno.testing;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test support: Play services' location (not on a Robolectric device) answering from Robolectric's LocationManager
 * shadow, where a test puts the device's position with shadowOf(locationManager).simulateLocation(...).
 * Use with @Config(shadows = {PlayLocationShadows.Fused.class, PlayLocationShadows.Settings.class}).
 */
public final class PlayLocationShadows {

    private PlayLocationShadows() {
    }

    static Location deviceLocation() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    @Implements(FusedLocationProviderClient.class)
    public static class Fused {

        @Implementation
        protected Task<Location> getLastLocation() {
            return Tasks.forResult(deviceLocation());
        }

        /** Callbacks with updates requested in this test's app; a request for one of them replaces its request (no new update). */
        private static final Set<LocationCallback> REGISTERED = new HashSet<>();
        private static Object sApp;

        /** A newly registered callback gets the device's position, on the given looper (else the caller's). */
        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            Location location = deviceLocation();
            if (sApp != RuntimeEnvironment.getApplication()) {
                sApp = RuntimeEnvironment.getApplication();
                REGISTERED.clear();
            }
            if (REGISTERED.add(callback) && location != null) {
                new Handler(looper != null ? looper : Looper.myLooper())
                        .post(() -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location))));
            }
            return Tasks.forResult(null);
        }

        /** Not offered here (the task fails, as without Play services); the position comes through the updates. */
        @Implementation
        protected Task<LocationAvailability> getLocationAvailability() {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            REGISTERED.remove(callback);
            return Tasks.forResult(null);
        }
    }

    @Implements(SettingsClient.class)
    public static class Settings {

        @Implementation
        protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
    }
}
