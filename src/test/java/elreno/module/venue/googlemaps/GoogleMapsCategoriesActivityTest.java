package elreno.module.venue.googlemaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.melrera.elreno.core.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import elreno.testing.PlayLocationShadows;
import elreno.testing.TestBackend;
import elreno.testing.Views;
import elreno.util.ElrenoNavigator;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayLocationShadows.Fused.class, PlayLocationShadows.Settings.class})
public class GoogleMapsCategoriesActivityTest {

    static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    @Test
    public void categoriesPointsFilterAndDetailFromTheVenueKml() {
        Context context = TestBackend.connect();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location atKitchen = new Location(LocationManager.GPS_PROVIDER);
        atKitchen.setLatitude(45.0016);
        atKitchen.setLongitude(-93.1004);
        atKitchen.setAccuracy(10);
        atKitchen.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(atKitchen);

        GoogleMapsCategoriesActivity categories = Robolectric.buildActivity(GoogleMapsCategoriesActivity.class,
                ElrenoNavigator.generateInternalNavigationIntent(context, "elreno-internal://venuemap?venueId=venue-park")).setup().get();
        View list = categories.findViewById(R.id.fragmentContainer);
        TestBackend.await(() -> Views.find(list, "Restrooms") != null);
        assertEquals(List.of("Food", "Gates", "Restrooms"), Views.texts(list));

        // the venue's KML opens its categories on the map
        Views.tap(Views.find(list, "Food"));
        GoogleMapsVenueActivity map = follow(categories, GoogleMapsVenueActivity.class);
        assertEquals("Food", map.getSupportActionBar().getTitle());
        shadowOf(map).clickMenuItem(R.id.action_filter_map);
        GoogleMapsFilterActivity filter = follow(map, GoogleMapsFilterActivity.class);
        View rows = filter.findViewById(R.id.filteredListRecyclerView);
        TestBackend.await(() -> Views.find(rows, "Orbit Cafe") != null);
        List<String> shown = Views.texts(rows);
        assertTrue(shown.indexOf("North Stand Kitchen") < shown.indexOf("Orbit Cafe"));
        Views.find(rows, "Orbit Cafe").performClick();
        assertEquals(context.getString(R.string.venue_see_results, 1), ((android.widget.Button) filter.findViewById(R.id.resultText)).getText().toString());
        filter.findViewById(R.id.resultText).performClick();
        assertTrue(filter.isFinishing());

        GoogleMapsCategoryPointListActivity points = Robolectric.buildActivity(GoogleMapsCategoryPointListActivity.class,
                new Intent(context, GoogleMapsCategoryPointListActivity.class).putExtra("name", "Food")).setup().get();
        View filtered = points.findViewById(R.id.pointListRecyclerView);
        TestBackend.await(() -> Views.find(filtered, "North Stand Kitchen") != null);
        assertTrue(Views.find(filtered, "Orbit Cafe") == null);

        Views.tap(Views.find(filtered, "North Stand Kitchen"));
        Intent detail = shadowOf(points).peekNextStartedActivity();
        assertEquals(new LatLng(45.0016, -93.1004), detail.getParcelableExtra("currentLatLng"));
        GoogleMapsPointDetailActivity point = follow(points, GoogleMapsPointDetailActivity.class);
        assertEquals("North Stand Kitchen", ((android.widget.TextView) point.findViewById(R.id.pointDetailName)).getText().toString());
    }
}
