/*
 * Feeds location fixes through the platform LocationManager shadow and checks
 * LocalLocationManager's live location and its geofence and venue answers. fence builds an
 * inclusive circle sized in meters. Each distance in the test follows from a latitude offset
 * alone, at roughly 111 km per degree.
 */
package elreno.manager.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.melrera.elreno.fan360.common.Geofence;
import com.melrera.elreno.fan360.venue.Venue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import elreno.initializers.AppStateInitializer;
import elreno.service.retrofit.RetrofitVenueService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.testing.ShadowFusedLocationProviderClient;
import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFusedLocationProviderClient.class)
public class LocalLocationManagerTest {

    /**
     * Every fence built here is inclusive, and its radius is in meters.
     */
    private static Geofence fence(double latitude, double longitude, double radiusMeters) {
        Geofence fence = new Geofence();
        fence.latitude = latitude;
        fence.longitude = longitude;
        fence.radiusMeters = radiusMeters;
        fence.inclusive = true;
        return fence;
    }

    @Test
    public void aPlatformFixPlacesTheMemberInsideNearOrOutsideGeofences() throws Exception {
        Context context = TestBackend.connect();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppStateInitializer.initialize(context);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.7392);
        fix.setLongitude(-104.9903);
        fix.setTime(System.currentTimeMillis());
        // Idling the main looper delivers the simulated fix to LocalLocationManager before its
        // live location is read.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // A delta of 0 requires exactly the latitude that was simulated.
        assertEquals(fix.getLatitude(), LocalLocationManager.INSTANCE.getLiveLocation().getValue().getLatitude(), 0);

        // Offsets below are in latitude only: 0.0005 degrees is about 55 m, which is inside the
        // 200 m radius.
        LocalLocationManager locations = LocalLocationManager.INSTANCE;
        assertTrue(locations.isInNewGeofence(fence(39.7397, -104.9903, 200), context)); // about 55 m away
        Geofence near = fence(39.7482, -104.9903, 200); // about 1 km away: outside, within the 1500 m buffer
        assertFalse(locations.isInNewGeofence(near, context));
        assertTrue(locations.isCloseToLocation(near));
        // 0.1 degrees north is about 11.1 km, beyond both the 200 m radius and the buffer.
        Geofence far = fence(39.8392, -104.9903, 200); // about 11 km away
        assertFalse(locations.isInNewGeofence(far, context));
        assertFalse(locations.isCloseToLocation(far));
        shadowOf(Looper.getMainLooper()).idle();
        // The same fence must still be reported as inside after pending main-thread work has run.
        assertTrue(locations.isInNewGeofence(fence(39.7397, -104.9903, 200), context));

        // the stand-in's venue, its radius read in miles: a quarter mile around Comet Park
        Venue venue = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitVenueService.class).getVenueById("venue-park").execute().body();
        // The longitude stays fixed, so the two fixes differ only in latitude.
        for (double latitude : new double[]{45.0777, 45.0016}) { // about 8.5 km north of it, then about 45 m
            Location at = new Location(LocationManager.GPS_PROVIDER);
            at.setLatitude(latitude);
            at.setLongitude(-93.1002);
            at.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at);
            locations.isInVenue(context, venue); // reads the fix taken up before, and takes up the device's newest
            shadowOf(Looper.getMainLooper()).idle();
            // Only the second, nearer latitude is below 45.01, so the venue check must be false
            // for the first fix and true for the second.
            assertEquals(latitude < 45.01, locations.isInVenue(context, venue));
        }
    }
}
