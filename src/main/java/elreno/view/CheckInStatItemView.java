/*
 * Shows one check-in stat as a title and a value from an inflated layout. setLast removes the
 * background of the inner checkInStatView for the last item. Passing false does not restore a
 * removed background.
 */
package elreno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.checkIn.CheckInStat;

public class CheckInStatItemView extends FrameLayout {

    private final TextView title;
    private final TextView value;

    public CheckInStatItemView(Context context) {
        this(context, null);
    }

    public CheckInStatItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckInStatItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.default_check_in_stat_view, this);
        title = (TextView) findViewById(R.id.title);
        value = (TextView) findViewById(R.id.value);
    }

    /**
     * checkInStat must be non-null, because its fields are read directly.
     */
    public void setCheckInStat(CheckInStat checkInStat) {
        title.setText(checkInStat.title);
        value.setText(checkInStat.value);
    }

    /**
     * If the layout has no checkInStatView, nothing changes.
     */
    public void setLast(boolean last) {
        if (last) {
            View checkInStatView = findViewById(R.id.checkInStatView);
            if (checkInStatView != null) {
                checkInStatView.setBackground(null);
            }
        }
    }
}
