/*
 * Renders a horizontal row of check-in stats from a CheckInStatsDescriptor, one equally weighted
 * item view per stat, rebuilt on each init call.
 */
package elreno.view.described.loyalty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.checkIn.CheckInStat;
import com.melrera.elreno.fan360.config.viewDescriptor.checkIn.CheckInStatsDescriptor;

import java.util.List;

import elreno.view.CheckInStatItemView;
import elreno.view.described.DescribedView;

public class CheckInStatsView extends DescribedView<CheckInStatsDescriptor> {
    private LinearLayout mStatsContainer;

    public CheckInStatsView(Context context) {
        this(context, null);
    }

    public CheckInStatsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckInStatsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getLayoutInflater().inflate(R.layout.check_in_stats_widget, this);
        mStatsContainer = (LinearLayout) findViewById(R.id.checkInStatsContainer);
    }

    @Override
    public void init(CheckInStatsDescriptor descriptor) {
        populateCheckInStats(descriptor.checkInStats);
    }

    private void populateCheckInStats(List<CheckInStat> stats) {
        // Clearing first keeps a repeated init from stacking a second set of items.
        mStatsContainer.removeAllViews();
        for (CheckInStat checkInStat : stats) {
            CheckInStatItemView statItem = new CheckInStatItemView(getContext());
            statItem.setCheckInStat(checkInStat);
            // Marks the item at the final list position as last.
            statItem.setLast(stats.indexOf(checkInStat) == stats.size() -1);
            // Zero width with weight 1 gives every stat an equal share of the row.
            statItem.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.f));
            mStatsContainer.addView(statItem);
        }
    }
}
