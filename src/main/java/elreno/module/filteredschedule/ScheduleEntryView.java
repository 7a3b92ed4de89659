/*
 * Schedule card view whose three constructors cover building it in code and inflating it from XML,
 * each passing straight to BaseScheduleEntryView.
 */
package elreno.module.filteredschedule;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;

/**
 * Card of one entry of the daily schedule: description, date and time.
 */
public class ScheduleEntryView extends BaseScheduleEntryView {

    public ScheduleEntryView(Context context) {
        super(context);
    }

    public ScheduleEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout id is the only thing this class adds over its base.
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.schedule_entry_view;
    }
}
