/*
 * Paged list of schedule entries for one date and one optional filter. It is created with its date
 * and filter in the arguments bundle. parseArguments copies them into fields, which
 * createDataSource reads to build the network data source. updateFilters replaces the fields and
 * triggers a refresh when any of them changes.
 */
package elreno.module.filteredschedule;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;

import java.util.Date;

import elreno.module.main.view.ElrenoViewHolder;
import elreno.paging.BasePagedFragment;
import elreno.paging.BaseElrenoItemKeyedDataSource;

public class DailyScheduleFragment extends BasePagedFragment<ScheduleEntryDescriptor> {
    private static final String DATE_KEY = "date";
    private static final String FILTER_TYPE_KEY = "filterType";
    private static final String FILTER_BY_KEY = "filterBy";

    private Date mDate;
    private ScheduleFilterTypes mFilterType;
    private String mFilterBy;

    /**
     * The date is stored as a Serializable. The filter type is stored by enum name and left out
     * when null, so parseArguments leaves mFilterType null in that case.
     */
    public static DailyScheduleFragment newInstance(Date date, ScheduleFilterTypes filterType, String filterBy) {
        Bundle args = new Bundle();

        args.putSerializable(DATE_KEY, date);
        if (filterType != null) args.putString(FILTER_TYPE_KEY, filterType.name());
        args.putString(FILTER_BY_KEY, filterBy);

        DailyScheduleFragment fragment = new DailyScheduleFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void parseArguments(@NonNull Bundle args) {
        super.parseArguments(args);

        mDate = (Date) args.getSerializable(DATE_KEY);
        String filterType = args.getString(FILTER_TYPE_KEY);
        // valueOf throws if the stored name is not a constant of ScheduleFilterTypes.
        if (filterType != null) mFilterType = ScheduleFilterTypes.valueOf(filterType);
        mFilterBy = args.getString(FILTER_BY_KEY);
    }

    @Override
    protected PagedListAdapter<ScheduleEntryDescriptor, ElrenoViewHolder<ScheduleEntryDescriptor>> getAdapter() {
        return new DailySchedulePagingAdapter();
    }

    @Override
    protected BaseElrenoItemKeyedDataSource<String, ScheduleEntryDescriptor> createDataSource() {
        // Built from the fields as they stand at the time of the call, so values set by
        // updateFilters apply to data sources created afterwards.
        return new FilteredScheduleDataSource(requireContext(), mDate, mFilterType, mFilterBy);
    }

    public void updateFilters(Date date, ScheduleFilterTypes filterType, String filterBy) {
        // Any difference refreshes, and a null mFilterBy always counts as a change. For example,
        // with the same date, the same type and filterBy "soccer" in both, nothing happens; moving
        // the date one step calls onRefresh.
        if (mFilterType != filterType ||
                mFilterBy == null ||
                !mFilterBy.equals(filterBy) || !mDate.equals(date)) {
            mDate = date;
            mFilterType = filterType;
            mFilterBy = filterBy;

            onRefresh();
        }
    }
}
