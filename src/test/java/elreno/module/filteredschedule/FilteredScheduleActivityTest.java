/*
 * Opens the filtered schedule and checks that its chip group starts with "All" selected. It steps
 * forward three days with the right arrow and checks the one event shown that day. It then picks a
 * chip whose text contains "Meadow" and expects an empty day with its message. shown reads event
 * ids from the paged adapter's current list.
 */
package elreno.module.filteredschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.melrera.elreno.core.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class FilteredScheduleActivityTest {

    /**
     * Returns an empty list while the paged list is still null, so an unloaded page and an empty
     * day look alike; the final await therefore also requires the no-data view to be visible.
     */
    static List<String> shown(View daily) {
        PagedListAdapter<?, ?> adapter = (PagedListAdapter<?, ?>) ((RecyclerView) daily.findViewById(R.id.pullToRefreshList)).getAdapter();
        List<String> ids = new ArrayList<>();
        if (adapter.getCurrentList() != null) {
            adapter.getCurrentList().forEach(entry -> ids.add(((ScheduleEntryDescriptor) entry).id));
        }
        return ids;
    }

    @Test
    public void dayPagesWithArrowsAndFilterChips() {
        Context context = TestBackend.connect();
        FilteredScheduleActivity activity = Robolectric.buildActivity(FilteredScheduleActivity.class).setup().get();
        View screen = activity.findViewById(R.id.fragmentContainer);
        ChipGroup chips = screen.findViewById(R.id.chipGroup);
        TestBackend.await(() -> chips.getChildCount() > 0 && screen.findViewById(R.id.pullToRefreshList) != null);
        assertEquals("All", ((Chip) chips.getChildAt(0)).getText().toString());
        assertEquals(chips.getChildAt(0).getId(), chips.getCheckedChipId());

        // Three clicks move three days ahead of the starting day, where only ev-4 is expected.
        for (int day = 0; day < 3; day++) {
            screen.findViewById(R.id.rightArrow).performClick();
        }
        TestBackend.await(() -> shown(screen).equals(List.of("ev-4")));
        View row = ((RecyclerView) screen.findViewById(R.id.pullToRefreshList)).getChildAt(0);
        // The date and time fields of the row are expected to render different text.
        assertNotEquals(((TextView) row.findViewById(R.id.eventDate)).getText().toString(), ((TextView) row.findViewById(R.id.eventTime)).getText().toString());

        Chip meadow = null;
        // Keeps the last chip whose text contains "Meadow" if more than one matches.
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (((Chip) chips.getChildAt(i)).getText().toString().contains("Meadow")) {
                meadow = (Chip) chips.getChildAt(i);
            }
        }
        meadow.performClick();
        TextView noData = screen.findViewById(R.id.noData);
        TestBackend.await(() -> shown(screen).isEmpty() && noData.getVisibility() == View.VISIBLE);
        assertEquals("No events on this day", noData.getText().toString());
    }
}
