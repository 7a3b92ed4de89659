package elreno.module.filteredschedule;

import java.util.Calendar;
import java.util.Date;

/**
 * Filterable schedule for devices below API 26: the shown day is kept as a Calendar at local
 * midnight, starting today.
 */
public class FilteredScheduleFragment extends BaseFilteredScheduleFragment {

    private final Calendar mDate = Calendar.getInstance();

    public FilteredScheduleFragment() {
        mDate.set(Calendar.HOUR_OF_DAY, 0);
        mDate.set(Calendar.MINUTE, 0);
        mDate.set(Calendar.SECOND, 0);
        mDate.set(Calendar.MILLISECOND, 0);
    }

    @Override
    protected Date getDate() {
        return mDate.getTime();
    }

    @Override
    protected void updateDate(int direction) {
        mDate.add(Calendar.DAY_OF_MONTH, direction);
    }
}
