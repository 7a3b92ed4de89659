/*
 * Inflates radio_card_row into a DescribedView and passes each RadioDescriptor given to init on to
 * the RadioCardView inside it.
 */
package elreno.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.RadioDescriptor;

import elreno.module.media.view.RadioCardView;
import elreno.view.described.DescribedView;

/**
 * Row hosting the radio card.
 */
public class RadioCardRowView extends DescribedView<RadioDescriptor> {

    private final RadioCardView mRadioCardView;

    public RadioCardRowView(Context context) {
        this(context, null);
    }

    public RadioCardRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here; the radio card is looked up once, after inflation.
     */
    public RadioCardRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getLayoutInflater().inflate(R.layout.radio_card_row, this);
        mRadioCardView = findViewById(R.id.radioCard);
    }

    @Override
    public void init(RadioDescriptor data) {
        // A null descriptor is ignored, so the card keeps the data it was last given.
        if (data == null) {
            return;
        }

        mRadioCardView.setData(data);
    }
}
