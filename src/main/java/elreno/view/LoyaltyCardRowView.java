/*
 * Inflates loyalty_card_row into a DescribedView and passes each LoyaltyDescriptor given to init
 * on to the LoyaltyCardView inside it.
 */
package elreno.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.LoyaltyDescriptor;

import elreno.view.described.DescribedView;
import elreno.view.described.loyalty.LoyaltyCardView;

/**
 * Row hosting a collapsed loyalty card.
 */
public class LoyaltyCardRowView extends DescribedView<LoyaltyDescriptor> {

    private final LoyaltyCardView mLoyaltyCardView;

    public LoyaltyCardRowView(Context context) {
        this(context, null);
    }

    public LoyaltyCardRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here; the card view is looked up once, after inflation.
     */
    public LoyaltyCardRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getLayoutInflater().inflate(R.layout.loyalty_card_row, this);
        mLoyaltyCardView = findViewById(R.id.loyaltyCard);
    }

    @Override
    public void init(LoyaltyDescriptor data) {
        // A null descriptor is ignored, so the card keeps whatever data it was last given.
        if (data == null) {
            return;
        }

        mLoyaltyCardView.setData(data);
    }
}
