package elreno.module.filteredschedule;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Filterable schedule for API 26 and up: the shown day is a LocalDate, starting today, and is
 * handed on as its local midnight.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class FilteredScheduleFragmentV26 extends BaseFilteredScheduleFragment {

    private LocalDate mDate = LocalDate.now();

    @Override
    protected Date getDate() {
        return Date.from(mDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Override
    protected void updateDate(int direction) {
        mDate = mDate.plusDays(direction);
    }
}
