package elreno.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrera.elreno.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elreno.testing.AppTask;
import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class HomeTabActivityTest {

    @Test
    public void eachTabOfTheConfigOpensItsFragment() {
        Context context = AppTask.returningUser();
        TestBackend.signUp(context);
        AppTask task = AppTask.launch();
        HomeTabActivity home = task.waitFor(HomeTabActivity.class);
        task.settleNetwork();

        LinearLayout bar = home.findViewById(R.id.homeTabBar);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            bar.getChildAt(i).performClick();
            task.settleNetwork();
            Fragment tab = shownTab(home);
            assertNotNull(tab.getView());
            opened.add(((TextView) bar.getChildAt(i).findViewById(R.id.homeTabName)).getText() + ": "
                    + tab.getClass().getSimpleName() + " " + tab.getArguments().getString(HomeTabActivity.PAGE_CONFIG_TYPE));
        }
        // the SEATGEEK tab has no module in this app and gets no tab
        assertEquals(Arrays.asList(
                "Home: BaseViewPageFragment HOME",
                "Schedule: ScheduleWrapperPickerFragment SCHEDULE",
                "Fixtures: FilteredScheduleFragmentV26 FILTERABLE_SCHEDULE",
                "Rewards: BaseViewPageFragment LOYALTY",
                "Table: BaseViewPageFragment GENERIC_PAGE_1",
                "Listen: BaseViewPageFragment GENERIC_PAGE_2",
                "Shows: BaseViewPageFragment GENERIC_PAGE_3",
                "More: BaseViewPageFragment GENERIC_PAGE_4",
                "Club: BaseViewPageFragment ELRENO_BRAND_PAGE",
                "Match day: EventDayFragment ELRENO_EVENT_DAY",
                "Comet Park: NewVenueInfoFragment VENUE_PAGE",
                "Me: NewProfileFragment PROFILE",
                "Resale: SeatgeekWebViewFragment SEATGEEK_WEBVIEW",
                "Shop: FullWebViewFragment WEBVIEW",
                "Inbox: NotificationRecyclerFragment NOTIFICATIONS",
                "Welcome: SplashViewFragment SPLASH"), opened);
    }

    /** The page the pager shows: the one fragment of the pager's pages the user sees. */
    @SuppressWarnings("deprecation")
    public static Fragment shownTab(HomeTabActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null && fragment.getArguments().containsKey(HomeTabActivity.PAGE_CONFIG_TYPE)
                    && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        throw new AssertionError("no tab shown");
    }
}
