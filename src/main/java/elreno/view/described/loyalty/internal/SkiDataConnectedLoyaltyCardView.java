/*
 * Fills the connected loyalty card from a descriptor: text colors, member name, reward balance,
 * tier badge, header and logo images, an optional barcode and a horizontally paged carousel of
 * offers. init takes colors from the descriptor and its tier, and reads text values through
 * LoyaltyCardFields. The balance, tier badge and barcode are hidden with GONE when their data is
 * empty or missing. Tapping the barcode switches the window between full and default brightness,
 * and the parent loyalty view resets it on detach.
 */
package elreno.view.described.loyalty.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.android.gms.common.util.CollectionUtils;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.BarcodeDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.OfferInfoDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.SkiDataLoyaltyDescriptor;

import java.util.List;
import java.util.stream.Collectors;

import elreno.util.ColorUtil;
import elreno.util.ResourceUtil;
import elreno.view.AbstractAssetImageView;
import elreno.view.OfferInfoRecyclerAdpater;
import elreno.view.RecyclerViewDots;
import elreno.view.described.loyalty.BarcodeView;
import elreno.view.layoutmanager.ZoomCenterHorizontalLayoutManager;

public class SkiDataConnectedLoyaltyCardView extends LinearLayout {

    /**
     * Name prefix passed to ResourceUtil when it assembles the optional header animation.
     */
    private static final String LOYALTY_ANIMATION_NAME = "brand_loyalty_animation_";

    private AbstractAssetImageView headerImage, logoImage;
    private BarcodeView barcodeView;
    private TextView memberNameTitleTV, loyaltyLevelTV, memberNameTV, rewardsBalanceTV,
            rewardsBalanceTitleTV, cardIdTV;
    private RecyclerView infoOfferCardRecyclerView;
    private RecyclerViewDots mRecyclerViewDots;

    public SkiDataConnectedLoyaltyCardView(Context context) {
        this(context, null);
    }

    public SkiDataConnectedLoyaltyCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkiDataConnectedLoyaltyCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_loyalty_skidata_connected, this);
        headerImage = findViewById(R.id.headerImage);
        memberNameTitleTV = findViewById(R.id.memberNameTitle);
        memberNameTV = findViewById(R.id.memberName);
        loyaltyLevelTV = findViewById(R.id.loyaltyLevel);
        logoImage = findViewById(R.id.profileImage);
        rewardsBalanceTitleTV = findViewById(R.id.rewardsBalanceTitle);
        rewardsBalanceTV = findViewById(R.id.rewardsBalancePoints);
        barcodeView = findViewById(R.id.loyaltyBarcode);
        cardIdTV = findViewById(R.id.myCardId);
        infoOfferCardRecyclerView = findViewById(R.id.offerCardRecyclerView);
        mRecyclerViewDots = findViewById(R.id.recyclerViewDots);
        logoImage.setRetainImage(true);
        headerImage.setRetainImage(true);
    }

    public void init(SkiDataLoyaltyDescriptor connectedLoyalty) {
        final int fontColor = ColorUtil.getColorFromHexString(connectedLoyalty.hexTextColor);
        final int accentFontColor = ColorUtil.getColorFromHexString(connectedLoyalty.hexAccentTextColor);
        // The tier colors tint the level badge and are also passed to the offer adapter.
        final int backgroundColor = ColorUtil.getColorFromHexString(connectedLoyalty.loyaltyTier.hexBackgroundColor);
        final int foregroundColor = ColorUtil.getColorFromHexString(connectedLoyalty.loyaltyTier.hexTextColor);
        ColorUtil.getColorFromHexString(connectedLoyalty.hexProgressBarSecondaryColor);
        ColorUtil.getColorFromHexString(connectedLoyalty.hexProgressBarPrimaryColor);

        memberNameTitleTV.setTextColor(accentFontColor);
        memberNameTV.setTextColor(fontColor);

        rewardsBalanceTitleTV.setTextColor(accentFontColor);
        rewardsBalanceTV.setTextColor(fontColor);

        cardIdTV.setTextColor(accentFontColor);

        loyaltyLevelTV.setTextColor(foregroundColor);
        // SRC_IN keeps the shape of the badge background but paints it entirely in the tier color.
        loyaltyLevelTV.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);

        LoyaltyCardFields fields = new LoyaltyCardFields(connectedLoyalty.fields, getContext());

        memberNameTV.setText(fields.memberName);
        // Whenever a barcode is present, the barcode value below replaces this card-number text.
        cardIdTV.setText(getResources().getString(R.string.loyalty_my_card, fields.cardNumber));

        // Without a label field, the title keeps whatever text it already had.
        if (!TextUtils.isEmpty(fields.rewardBalanceLabel)) {
            rewardsBalanceTitleTV.setText(fields.rewardBalanceLabel);
        }

        // An empty balance hides both the title and the value, even when a label was supplied.
        if(!TextUtils.isEmpty(fields.rewardBalance)) {
            rewardsBalanceTV.setText(fields.rewardBalance);
        } else {
            rewardsBalanceTitleTV.setVisibility(GONE);
            rewardsBalanceTV.setVisibility(GONE);
        }

        if (TextUtils.isEmpty(connectedLoyalty.loyaltyTier.name)) {
            loyaltyLevelTV.setVisibility(GONE);
        } else {
            loyaltyLevelTV.setText(connectedLoyalty.loyaltyTier.name);
        }

        if (connectedLoyalty.useAnimation) {
            // Runs asynchronously. animationListener receives the result later and, only if it is
            // non-null, puts it into the header image and starts it.
            ResourceUtil.buildAnimationFromDrawablesAsync(getContext(), LOYALTY_ANIMATION_NAME, this::animationListener);
        }

        String headerImageUrl = connectedLoyalty.headerImageUrl;
        // A null URL leaves the image view as it was.
        if (headerImageUrl != null) headerImage.loadExternalAsset(Uri.parse(headerImageUrl));

        String logoImageUrl = connectedLoyalty.logoImageUrl;
        if (logoImageUrl != null) logoImage.loadExternalAsset(Uri.parse(logoImageUrl));

        BarcodeDescriptor barcode = connectedLoyalty.barcode;
        if (barcode != null) {
            // The barcode tap toggles brightness. With no barcode, both the barcode and the card
            // id are hidden, so this view offers no brightness toggle.
            barcodeView.loadBarcode(barcode, true);
            barcodeView.setOnClickListener(this::barcodeClick);
            cardIdTV.setText(getResources().getString(R.string.loyalty_my_card, connectedLoyalty.barcode.value));
        } else {
            barcodeView.setVisibility(GONE);
            cardIdTV.setVisibility(GONE);

        }

        List<OfferInfoDescriptor> offerList = connectedLoyalty.offers;
        // A null or empty offer list leaves the carousel and dots as they were. Offers failing
        // hasValidData are dropped before the adapter and the dot count see them.
        if (!CollectionUtils.isEmpty(offerList)) {
            List<OfferInfoDescriptor> validOffers =
                    offerList.stream()
                            .filter(OfferInfoDescriptor::hasValidData)
                            .collect(Collectors.toList());

            infoOfferCardRecyclerView.setVisibility(VISIBLE);

            // attachToRecyclerView registers the helper as the fling listener and throws if
            // another is already set. This check lets a second init on the same view skip
            // attaching.
            if (infoOfferCardRecyclerView.getOnFlingListener() == null) {
                SnapHelper snapHelper = new PagerSnapHelper();
                snapHelper.attachToRecyclerView(infoOfferCardRecyclerView);
            }

            infoOfferCardRecyclerView.setLayoutManager(new ZoomCenterHorizontalLayoutManager(getContext()));
            infoOfferCardRecyclerView.setAdapter(new OfferInfoRecyclerAdpater(validOffers,
                    fontColor,
                    foregroundColor,
                    backgroundColor));

            // The dots are set up and made visible only for two or more valid offers.
            if (validOffers.size() > 1) {
                mRecyclerViewDots.init(validOffers.size(), infoOfferCardRecyclerView);
                mRecyclerViewDots.setVisibility(View.VISIBLE);
            }
        }
    }

    private void animationListener(AnimationDrawable animationDrawable) {
        if (animationDrawable != null) {
            headerImage.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }
    }

    // Toggles between full and default screen brightness
    private void barcodeClick(View view) {
        if (!(getContext() instanceof Activity)) return;
        WindowManager.LayoutParams layoutParams = ((Activity) getContext()).getWindow().getAttributes();
        // Any brightness other than exactly 1 counts as off. From the default -1, a tap sets 1
        // (full brightness), and the next tap sets -1, which hands control back to the user's
        // setting.
        layoutParams.screenBrightness = layoutParams.screenBrightness == 1 ? -1f : 1f;
        ((Activity) getContext()).getWindow().setAttributes(layoutParams);
    }

}
