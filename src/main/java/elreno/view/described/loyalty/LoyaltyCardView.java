/*
 * Shows a loyalty descriptor as a compact card: the background image, the localized name, and
 * optional background and text colors. Binding happens in initialize, which the base card calls
 * only after isValidObject has accepted non-null data whose hasValidData is true. Tapping starts
 * the expanded activity with the bound descriptor as an intent extra.
 */
package elreno.view.described.loyalty;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.LoyaltyDescriptor;

import elreno.util.ColorUtil;
import elreno.util.LocalizedStringUtil;
import elreno.view.SimpleAssetImageView;

/**
 * Collapsed loyalty card of a described page: the card's header image and name in its colors. A
 * tap opens the card full size.
 */
public class LoyaltyCardView extends BaseLoyaltyCardView<LoyaltyDescriptor> {

    private final SimpleAssetImageView mHeaderImage;
    private final TextView mName;

    public LoyaltyCardView(Context context) {
        this(context, null);
    }

    public LoyaltyCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoyaltyCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.loyalty_card_view, this);
        mHeaderImage = findViewById(R.id.loyaltyCardHeaderImage);
        mHeaderImage.setRetainImage(true);
        mName = findViewById(R.id.loyaltyCardName);
    }

    @Override
    protected void initialize() {
        LoyaltyDescriptor data = getData();
        mHeaderImage.loadAsset(data.backgroundImage);
        mName.setText(LocalizedStringUtil.getString(getContext(), data.name));

        // An invalid hex string sets nothing, so the card keeps whatever background it already
        // has.
        int backgroundColor = ColorUtil.getColorFromHexString(data.hexBackgroundColor);
        if (backgroundColor != ColorUtil.INVALID_COLOR) {
            setCardBackgroundColor(backgroundColor);
        }
        // The name's text color follows the same rule.
        int textColor = ColorUtil.getColorFromHexString(data.hexTextColor);
        if (textColor != ColorUtil.INVALID_COLOR) {
            mName.setTextColor(textColor);
        }
    }

    @Override
    protected boolean isValidObject(LoyaltyDescriptor data) {
        return data != null && data.hasValidData();
    }

    /**
     * Read by the base constructor, so the card is made clickable and taps reach onCardClicked.
     */
    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void onCardClicked() {
        Intent intent = new Intent(getContext(), LoyaltyCardExpandedActivity.class);
        intent.putExtra(LoyaltyCardExpandedActivity.CARD, getData());
        getContext().startActivity(intent);
    }
}
