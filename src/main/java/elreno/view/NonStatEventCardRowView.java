/*
 * Inflates nonstat_event_card_row into a DescribedView and passes each NonStatEventCardDescriptor
 * given to init on to the NonStatEventCardView inside it.
 */
package elreno.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.NonStatEventCardDescriptor;

import elreno.view.described.DescribedView;
import elreno.view.described.NonStatEventCardView;

/**
 * Row hosting the card of an event without game stats.
 */
public class NonStatEventCardRowView extends DescribedView<NonStatEventCardDescriptor> {

    private final NonStatEventCardView mCardView;

    public NonStatEventCardRowView(Context context) {
        this(context, null);
    }

    public NonStatEventCardRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here; the card view is looked up once, right after the layout is
     * inflated.
     */
    public NonStatEventCardRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getLayoutInflater().inflate(R.layout.nonstat_event_card_row, this);
        mCardView = findViewById(R.id.nonStatEventCard);
    }

    @Override
    public void init(NonStatEventCardDescriptor data) {
        // A null descriptor is ignored, so the card keeps showing the data it was last given.
        if (data == null) {
            return;
        }

        mCardView.setData(data);
    }
}
