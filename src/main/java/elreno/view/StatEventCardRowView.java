/*
 * Inflates stat_event_card_row into a DescribedView and passes each StatEventCardDescriptor given
 * to init on to the StatEventCardView inside it.
 */
package elreno.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.StatEventCardDescriptor;

import elreno.view.described.DescribedView;
import elreno.view.described.StatEventCardView;

/**
 * Row hosting the event card of a game with stats.
 */
public class StatEventCardRowView extends DescribedView<StatEventCardDescriptor> {

    private final StatEventCardView mCardView;

    public StatEventCardRowView(Context context) {
        this(context, null);
    }

    public StatEventCardRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here; the card view is looked up once, right after the layout is
     * inflated.
     */
    public StatEventCardRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getLayoutInflater().inflate(R.layout.stat_event_card_row, this);
        mCardView = findViewById(R.id.statEventCard);
    }

    @Override
    public void init(StatEventCardDescriptor data) {
        // A null descriptor is ignored, so the card keeps showing the data it was last given.
        if (data == null) {
            return;
        }

        mCardView.setData(data);
    }
}
