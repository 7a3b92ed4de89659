/*
 * Robolectric test of the Inbox tab of the home screen. It signs up a member with an account at
 * the test backend, loads the main config and builds the home tab activity. It checks that the
 * Inbox tab's unread badge shows and that tapping the tab gives a NotificationRecyclerFragment
 * whose rows all carry a message. After three seconds the badge and every item's alert flag are
 * expected to be cleared. It then lets a minute pass until TabConfigRefreshThread publishes a new
 * tab config, and checks that the badge stays hidden.
 */
package elreno.module.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.TabConfig;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elreno.module.main.HomeTabActivity;
import elreno.providers.ElrenoConfigProvider;
import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class NotificationRecyclerFragmentTest {

    /**
     * Walks the tab bar's children and returns the first one whose homeTabName text equals name,
     * or null when none does; a child without a homeTabName view makes the cast chain throw rather
     * than be skipped.
     */
    static View tab(ViewGroup bar, String name) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (name.equals(((TextView) bar.getChildAt(i).findViewById(R.id.homeTabName)).getText().toString())) {
                return bar.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void alertsTabListsNotificationsAndClearsItsUnreadBadge() {
        Context context = TestBackend.connect();
        TestBackend.signUpWithAccount(context);
        // As the start-up screen does before it opens home.
        ElrenoConfigProvider.initialize(context, null);
        // Home builds its tabs from the main config, so the activity is built only after the
        // provider holds one.
        TestBackend.await(() -> ElrenoConfigProvider.getInstance(context).getMainConfig() != null);
        HomeTabActivity activity = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        ViewGroup bar = activity.findViewById(R.id.homeTabBar);
        // Tabs appear asynchronously, so the wait needs both the Inbox tab and its visible badge;
        // this makes sure there is unread mail before the click.
        TestBackend.await(() -> tab(bar, "Inbox") != null && tab(bar, "Inbox").findViewById(R.id.homeTabAlert).getVisibility() == View.VISIBLE);

        tab(bar, "Inbox").performClick();
        ViewPager pager = activity.findViewById(R.id.homeViewPager);
        // The pager creates the fragment lazily and the list gets its adapter only later, so the
        // wait covers the fragment, its view and the adapter.
        TestBackend.await(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NotificationRecyclerFragment
                && f.getView() != null && ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter() != null));
        NotificationRecyclerFragment alerts = (NotificationRecyclerFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NotificationRecyclerFragment).findFirst().get();
        RecyclerView list = alerts.getView().findViewById(R.id.recyclerView);
        assertTrue(list.getAdapter().getItemCount() > 0);
        assertTrue(((ElrenoNotificationRecyclerAdapter) list.getAdapter()).getData().stream().anyMatch(n -> n.alert));
        // Equal counts mean every item is bound to a laid-out row, so the loop below checks the
        // message of each notification, not just the visible ones.
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse(((TextView) list.getChildAt(i).findViewById(R.id.notificationMessage)).getText().toString().isEmpty());
        }

        // Advancing the main looper by three seconds of fake time lets the delayed read marking
        // run before the badge and flags are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, tab(bar, "Inbox").findViewById(R.id.homeTabAlert).getVisibility());
        assertTrue(((ElrenoNotificationRecyclerAdapter) list.getAdapter()).getData().stream().noneMatch(n -> n.alert));

        // the next poll of the unread count, a minute on, leaves the badge cleared
        List<TabConfig> polled = TabConfigRefreshThread.getLiveConfig().getValue();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The comparison is by reference: the wait ends once the refresh thread has posted a new
        // list object, which is a poll made after the read marking.
        TestBackend.await(() -> TabConfigRefreshThread.getLiveConfig().getValue() != polled);
        assertEquals(View.GONE, tab(bar, "Inbox").findViewById(R.id.homeTabAlert).getVisibility());
    }
}
