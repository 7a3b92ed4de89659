/*
 * Robolectric tests of the venue categories screen against the test backend. A venue opened by
 * internal link lists its categories, and a category leads to the map screen and then its filter.
 * A ground opened from the Club tab lists points in one order when a location fix is allowed and
 * in name order when location is refused. Location is faked with a simulated GPS fix before any
 * screen reads it. Screens are followed by hand with follow, or through AppTask.
 */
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
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import elreno.setting.ElrenoSettings;
import elreno.testing.AppTask;
import elreno.testing.PlayLocationShadows;
import elreno.testing.TestBackend;
import elreno.testing.Views;
import elreno.util.ElrenoNavigator;

/**
 * The location shadows replace the platform's location services. The taller screen qualifier lets
 * lower list rows be laid out, so they can be found and tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayLocationShadows.Fused.class, PlayLocationShadows.Settings.class}, qualifiers = "h2000dp")
public class GoogleMapsCategoriesActivityTest {

    // Pops the intent that the activity last started and asserts its target class. It then builds
    // that activity from the same intent, so the extras reach it. A second call for a single start
    // gets a null intent and throws.
    static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    /** The device's location is the given point. */
    private static void fanAt(Context context, double latitude, double longitude) {
        // The fix is stamped now with 10 m accuracy, so it reads as fresh and precise.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        // The shadowed manager delivers the fix and keeps it as the last known GPS location.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    @Test
    public void cometParkCategoriesOpenTheMapAndItsFilter() {
        Context context = TestBackend.connect();
        // Location is granted before the activity is built, so the activity can read the simulated
        // fix.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fanAt(context, 45.0016, -93.1004);

        // The activity gets the venue link as an internal navigation intent, which carries the
        // venueId.
        GoogleMapsCategoriesActivity categories = Robolectric.buildActivity(GoogleMapsCategoriesActivity.class,
                ElrenoNavigator.generateInternalNavigationIntent(context, "elreno-internal://venuemap?venueId=venue-park")).setup().get();
        View list = categories.findViewById(R.id.fragmentContainer);
        // Categories arrive from the backend asynchronously, so the test polls until the last
        // expected row shows.
        TestBackend.await(() -> Views.find(list, "Restrooms") != null);
        // Comparing the exact list checks both which categories appear and their order.
        assertEquals(List.of("Food", "Gates", "Restrooms"), Views.texts(list));

        // the venue's KML opens its categories on the map
        Views.tap(Views.find(list, "Food"));
        GoogleMapsVenueActivity map = follow(categories, GoogleMapsVenueActivity.class);
        assertEquals("Food", map.getSupportActionBar().getTitle());
        // Runs the map's options-menu handler for the filter item, which should start the filter
        // screen.
        shadowOf(map).clickMenuItem(R.id.action_filter_map);
        GoogleMapsFilterActivity filter = follow(map, GoogleMapsFilterActivity.class);
        View rows = filter.findViewById(R.id.filteredListRecyclerView);
        TestBackend.await(() -> Views.find(rows, "Orbit Cafe") != null);
        List<String> shown = Views.texts(rows);
        // Compares positions only, so other rows may sit between the two.
        assertTrue(shown.indexOf("North Stand Kitchen") < shown.indexOf("Orbit Cafe"));
        Views.find(rows, "Orbit Cafe").performClick();
        // With one row selected, the button shows the formatted results string for a count of 1.
        assertEquals(context.getString(R.string.venue_see_results, 1), ((android.widget.Button) filter.findViewById(R.id.resultText)).getText().toString());
        filter.findViewById(R.id.resultText).performClick();
        // isFinishing shows that finish was called. A plain Robolectric controller does not
        // destroy the activity by itself.
        assertTrue(filter.isFinishing());
    }

    /** A member taps the Club page's Academy ground button, then its Food category: the ground's KML opens lists. */
    private static List<String> academyFood(AppTask task, boolean locationAllowed) {
        // The steps go through AppTask, so each started screen is stacked on the task and is
        // waited for, not followed by hand.
        task.tapInTab("Club", "Academy ground");
        GoogleMapsCategoriesActivity categories = task.waitFor(GoogleMapsCategoriesActivity.class);
        // With location refused, the categories screen's pending permission request is answered as
        // denied.
        if (!locationAllowed) {
            task.answerPermission(false);
        }
        View list = categories.findViewById(R.id.fragmentContainer);
        // settle runs the looper and any screen changes between polls, so backend answers get
        // shown.
        TestBackend.await(() -> {
            task.settle();
            return Views.find(list, "Pitches") != null;
        });
        assertEquals(List.of("Food", "Pitches"), Views.texts(list));
        Views.tap(Views.find(list, "Food"));
        View points = task.waitFor(GoogleMapsCategoryPointListActivity.class).findViewById(R.id.pointListRecyclerView);
        TestBackend.await(() -> {
            task.settle();
            return Views.find(points, "Tea Hut") != null;
        });
        // Only the two compared rows are kept, in shown order, so other rows cannot change the
        // result.
        return Views.texts(points).stream().filter(t -> t.equals("Tea Hut") || t.equals("Clubhouse Bar")).collect(Collectors.toList());
    }

    @Test
    public void academyGroundListsAMemberNearestPointsFirstAndAPointOpensItsDetail() {
        // A returning user has location granted and terms accepted; this one is also signed up on
        // the backend.
        Context context = AppTask.returningUser();
        TestBackend.signUp(context);
        // The fix is set before launch. With it, Tea Hut is expected before Clubhouse Bar, which
        // reverses name order.
        fanAt(context, 45.0149, -93.1306);
        AppTask task = AppTask.launch();
        assertEquals(List.of("Tea Hut", "Clubhouse Bar"), academyFood(task, true));

        // top() is still the point list that academyFood left open.
        Views.tap(Views.find(task.top().findViewById(R.id.pointListRecyclerView), "Clubhouse Bar"));
        GoogleMapsPointDetailActivity point = task.waitFor(GoogleMapsPointDetailActivity.class);
        // LatLng compares by value, so the parceled extra equals a fresh instance with the same
        // coordinates.
        assertEquals(new LatLng(45.0156, -93.1298), point.getIntent().getParcelableExtra("currentLatLng"));
        assertEquals("Clubhouse Bar", ((android.widget.TextView) point.findViewById(R.id.pointDetailName)).getText().toString());
    }

    @Test
    public void academyGroundListsPointsByNameWhenLocationIsRefused() {
        Context context = TestBackend.connect();
        // Terms are accepted but no location permission is granted, unlike returningUser.
        ElrenoSettings.INSTANCE.setHasAcceptedTerms(context, true);
        TestBackend.signUp(context);
        AppTask task = AppTask.launch();
        // answerPermission needs a pending request, so the launched screen is expected to have
        // asked for one.
        task.answerPermission(false);
        // Without a location, the two points are expected in name order.
        assertEquals(List.of("Clubhouse Bar", "Tea Hut"), academyFood(task, false));
    }
}
