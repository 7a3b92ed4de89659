/*
 * Loads the main config from the test backend, opens home and taps the Comet Park tab. It checks
 * that a NewVenueInfoFragment appears, headed by that name, and that its Map button starts
 * GoogleMapsCategoriesActivity for venue-park.
 */
package elreno.module.venue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melrera.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elreno.module.main.HomeTabActivity;
import elreno.module.venue.googlemaps.GoogleMapsCategoriesActivity;
import elreno.providers.ElrenoConfigProvider;
import elreno.testing.TestBackend;
import elreno.testing.Views;

@RunWith(RobolectricTestRunner.class)
public class NewVenueInfoFragmentTest {

    @Test
    public void venueTabShowsTheVenuePageWhoseMapButtonOpensTheVenueMap() {
        Context context = TestBackend.connect();
        ElrenoConfigProvider.initialize(context, null);
        TestBackend.await(() -> ElrenoConfigProvider.getInstance(context).getMainConfig() != null);
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        View bar = home.findViewById(R.id.homeTabBar);
        TestBackend.await(() -> Views.find(bar, "Comet Park") != null);
        Views.tap(Views.find(bar, "Comet Park"));

        // Waits until the venue fragment exists, has a view and shows its Map button, since the
        // page fills in after the tab is tapped.
        TestBackend.await(() -> home.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof NewVenueInfoFragment && f.getView() != null && Views.find(f.getView(), "Map") != null));
        View page = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NewVenueInfoFragment).findFirst().get().getView();
        // The first text on the page is the venue name.
        assertEquals("Comet Park", Views.texts(page).get(0));

        Views.tap(Views.find(page, "Map"));
        // The Map tap starts an activity whose data URI carries the venue id as its venueId query
        // parameter.
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(GoogleMapsCategoriesActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("venue-park", map.getData().getQueryParameter("venueId"));
    }
}
