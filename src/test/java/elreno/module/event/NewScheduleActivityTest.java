/*
 * Drives the schedule screen under Robolectric against the test backend and checks which event ids
 * its lists hold. The ids helper reads the ids from a schedule fragment's adapter and returns null
 * until an adapter is set. The tests pass that null check to TestBackend.await as the sign that
 * data arrived, while favourite stores a favourite through the Retrofit favourites service. Each
 * test reaches the all-events and favourites fragments through the picker fragment's child manager
 * by the tags "ScheduleFrag" and "FavesFrag". It then switches the picker spinner, scrolls the
 * list or enters through the home tab bar.
 */
package elreno.module.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.BaseScheduleEntryDescriptor;
import com.melrera.elreno.fan360.events.EventFavorite;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import elreno.service.retrofit.RetrofitEventFavoriteService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.testing.TestBackend;
import elreno.testing.Views;
import elreno.util.ElrenoNavigator;
import elreno.module.main.HomeTabActivity;
import elreno.providers.ElrenoConfigProvider;

@RunWith(RobolectricTestRunner.class)
public class NewScheduleActivityTest {

    /**
     * Returns null, not an empty list, while the recycler has no adapter, so "ids(...) != null"
     * can be awaited as the first load reaching the screen; an adapter with no entries still gives
     * an empty list.
     */
    static List<String> ids(NewEventScheduleFragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        NewEventScheduleAdapter adapter = (NewEventScheduleAdapter) list.getAdapter();
        return adapter == null ? null : ((List<BaseScheduleEntryDescriptor>) adapter.getData()).stream().map(e -> e.id).collect(Collectors.toList());
    }

    /**
     * execute runs the call synchronously, so the favourite is stored on the backend before the
     * caller goes on, and a failing call surfaces as an exception that fails the test.
     */
    static void favourite(Context context, String customerId, String eventId) throws Exception {
        RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitEventFavoriteService.class)
                .addFavoriteEvent(customerId, new EventFavorite(eventId, customerId)).execute();
    }

    @Test
    public void filteredScheduleListsThenSwitchesToFavouritesWhichReloadWhenSwitchedTo() throws Exception {
        Context context = TestBackend.connect();
        String customerId = TestBackend.signUpWithAccount(context);
        // Stored before the activity starts so the first load already sees ev-4 as a favourite,
        // which the favourite-marker count below depends on.
        favourite(context, customerId, "ev-4");

        // These extras narrow the schedule to one org, conference, division, league, gender and
        // team level; the assertion below expects exactly ev-1, ev-3 and ev-4 to pass these
        // filters.
        Intent intent = new Intent(context, NewScheduleActivity.class)
                .putExtra(NewScheduleActivity.ORG_ID_KEY, "org-comets")
                .putExtra(NewScheduleActivity.CONF_ID_KEY, "conf-north")
                .putExtra(NewScheduleActivity.DIVISION_ID_KEY, "div-north")
                .putExtra(NewScheduleActivity.LEAGUE_ID_KEY, "league-sample")
                .putExtra(NewScheduleActivity.GENDER_KEY, "MALE")
                .putExtra(NewScheduleActivity.TEAM_LEVEL_KEY, "SENIOR")
                .putExtra(NewScheduleActivity.FAVORITES_KEY, "true");
        // setup takes the activity through create, start and resume, so the wrapper and its child
        // fragments are attached before they are looked up.
        ActivityController<NewScheduleActivity> controller = Robolectric.buildActivity(NewScheduleActivity.class, intent).setup();
        ScheduleWrapperPickerFragment wrapper = (ScheduleWrapperPickerFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        // Both child fragments exist from the start; which one is visible depends on the picker
        // selection.
        NewEventScheduleFragment all = (NewEventScheduleFragment) wrapper.getChildFragmentManager().findFragmentByTag("ScheduleFrag");
        NewEventScheduleFragment favourites = (NewEventScheduleFragment) wrapper.getChildFragmentManager().findFragmentByTag("FavesFrag");

        TestBackend.await(() -> ids(all) != null);
        assertEquals(List.of("ev-1", "ev-3", "ev-4"), ids(all));
        RecyclerView rows = all.getView().findViewById(R.id.recyclerView);
        // Counts only attached rows whose favourite marker exists and is shown; of ev-1, ev-3 and
        // ev-4 only ev-4 was favourited, so one is expected.
        assertEquals(1, IntStream.range(0, rows.getChildCount()).mapToObj(rows::getChildAt)
                .filter(row -> row.findViewById(R.id.eventFavorite) != null && row.findViewById(R.id.eventFavorite).isShown()).count());

        ((Spinner) wrapper.getView().findViewById(R.id.schedulePicker)).setSelection(1);
        // Picker position 1 shows the favourites fragment and hides the full list, as the next two
        // asserts check.
        TestBackend.await(() -> ids(favourites) != null);
        assertTrue(favourites.isVisible());
        assertTrue(all.isHidden());
        assertEquals(List.of("ev-4"), ids(favourites));

        // An event favourited meanwhile is listed when My Favorites is picked again.
        Spinner picker = wrapper.getView().findViewById(R.id.schedulePicker);
        // Switching away, storing ev-6 on the backend and switching back expects the favourites
        // list to load again on reselection instead of keeping its first result.
        picker.setSelection(0);
        favourite(context, customerId, "ev-6");
        picker.setSelection(1);
        // Waits on size 2 rather than on non-null, because the list still holds the old single
        // entry and a null check would pass at once.
        TestBackend.await(() -> ids(favourites).size() == 2);
        assertEquals(List.of("ev-4", "ev-6"), ids(favourites));
    }

    @Test
    public void scrollingDownThenUpLoadsTheLaterThenTheEarlierEvents() {
        Context context = TestBackend.connect();
        NewScheduleActivity activity = Robolectric.buildActivity(NewScheduleActivity.class,
                ElrenoNavigator.generateInternalNavigationIntent(context, "elreno-internal://schedule?orgId=org-comets-academy")).setup().get();
        NewEventScheduleFragment schedule = (NewEventScheduleFragment) ((ScheduleWrapperPickerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer)).getChildFragmentManager().findFragmentByTag("ScheduleFrag");
        TestBackend.await(() -> ids(schedule) != null);
        // The first page holds 15 events.
        assertEquals(15, ids(schedule).size());
        RecyclerView list = schedule.getView().findViewById(R.id.recyclerView);
        // 100000 pixels is far more than the list's height, so one call reaches the bottom and
        // triggers the load of one later event.
        list.scrollBy(0, 100000);
        TestBackend.await(() -> ids(schedule).size() == 16);
        // Scrolling the same distance up returns to the top and triggers the load of one earlier
        // event.
        list.scrollBy(0, -100000);
        TestBackend.await(() -> ids(schedule).size() == 17);
        // For the final order to be ac-1 through ac-17, the first page must be ac-2 to ac-16, the
        // downward load appends ac-17 and the upward load puts ac-1 in front.
        assertEquals(IntStream.rangeClosed(1, 17).mapToObj(i -> "ac-" + i).collect(Collectors.toList()), ids(schedule));
    }

    @Test
    public void scheduleTabListsItsOrgsEventsUnderDayHeaders() {
        Context context = TestBackend.connect();
        // initialize starts loading the config; the await holds until getMainConfig returns a
        // value, so the home activity is built with the config present.
        ElrenoConfigProvider.initialize(context, null);
        TestBackend.await(() -> ElrenoConfigProvider.getInstance(context).getMainConfig() != null);
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // The Schedule tab may appear only after the tab bar is filled, so it is awaited before
        // the tap.
        TestBackend.await(() -> Views.find(home.findViewById(R.id.homeTabBar), "Schedule") != null);
        Views.tap(Views.find(home.findViewById(R.id.homeTabBar), "Schedule"));

        // Waits in one condition for the picker fragment, its schedule child and that child's
        // first data; the && order keeps the cast and the ids call from running on a missing
        // fragment.
        TestBackend.await(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ScheduleWrapperPickerFragment
                && f.getChildFragmentManager().findFragmentByTag("ScheduleFrag") != null
                && ids((NewEventScheduleFragment) f.getChildFragmentManager().findFragmentByTag("ScheduleFrag")) != null));
        NewEventScheduleFragment schedule = (NewEventScheduleFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ScheduleWrapperPickerFragment).findFirst().get().getChildFragmentManager().findFragmentByTag("ScheduleFrag");
        // ev-6 comes before ev-5, so the list follows the backend's day and time order, not the id
        // order.
        assertEquals(List.of("ev-1", "ev-2", "ev-3", "ev-4", "ev-6", "ev-5", "ev-7"), ids(schedule));
        RecyclerView list = schedule.getView().findViewById(R.id.recyclerView);
        // The first attached child is a bare TextView, the day header shown above that day's
        // events.
        assertTrue(list.getChildAt(0) instanceof TextView);
    }
}
