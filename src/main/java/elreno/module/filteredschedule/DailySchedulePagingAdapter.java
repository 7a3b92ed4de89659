package elreno.module.filteredschedule;

import com.melrera.elreno.core.R;

import elreno.paging.ElrenoPagingAdapter;

/**
 * Rows of the daily schedule; every entry is shown as a ScheduleEntryView card.
 */
public class DailySchedulePagingAdapter extends ElrenoPagingAdapter<ScheduleEntryDescriptor> {

    @Override
    public int getItemLayoutResource(int viewType) {
        return R.layout.schedule_entry_row;
    }
}
