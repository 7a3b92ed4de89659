/*
 * Shows one loyalty card full screen and lets the user delete it. The card descriptor arrives as a
 * Parcelable extra in parseExtras; onCreate then adds a LoyaltyCardExpandedView to the fragment
 * container and titles the action bar with the card's localized name. The delete menu item asks
 * for confirmation and enqueues a delete request through the loyalty service. The activity is that
 * request's Retrofit callback: it finishes on a successful response and otherwise hides progress
 * and shows an error. The nested view draws the header image or animation, the person image,
 * colors, up to two metadata fields and a barcode.
 */
package elreno.view.described.loyalty;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.BarcodeDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.FieldDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.LoyaltyDescriptor;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.OS;
import elreno.domain.ElrenoGACategory;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.ElrenoActivity;
import elreno.module.main.ElrenoLogger;
import elreno.service.retrofit.RetrofitLoyaltyService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.ColorUtil;
import elreno.util.LocalizedStringUtil;
import elreno.util.ResourceUtil;
import elreno.view.AbstractAssetImageView;
import elreno.view.SimpleAssetImageView;
import elreno.view.googleCard.ElrenoCardView;

public class LoyaltyCardExpandedActivity extends ElrenoActivity implements Callback<ResponseBody> {

    /**
     * Intent extra key under which the Parcelable LoyaltyDescriptor is expected.
     */
    public static final String CARD = "loyaltyCard";
    private LoyaltyDescriptor mLoyaltyDescriptor;

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);
        if (extras != null) {
            // A missing extra leaves the descriptor null, which makes onCreate show an error
            // instead of the card.
            mLoyaltyDescriptor = extras.getParcelable(CARD);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mLoyaltyDescriptor != null) {
            // Sets the window to full brightness while the card is on screen.
            getWindow().getAttributes().screenBrightness = 1.0f;

            ElrenoCardView<LoyaltyDescriptor> loyaltyCardExpanded = new LoyaltyCardExpandedView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // top margin only below Lollipop
            if (!OS.hasLollipopLevel21()) {
                params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.normal_view_margin), 0, 0);
            }

            params.gravity = Gravity.TOP;
            ((ViewGroup) findViewById(R.id.fragmentContainer)).addView(loyaltyCardExpanded, params);
            // Hands the descriptor to the view, whose initialize reads it back through getData to
            // render the card.
            loyaltyCardExpanded.setData(mLoyaltyDescriptor);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setLogo(null);
                actionBar.setDisplayShowTitleEnabled(true);
                initializeActivityTitleFromDeepLinkKey(LocalizedStringUtil.getString(this, mLoyaltyDescriptor.name));
            }

        } else {
            // Without a descriptor nothing is added to the container, only a generic error is
            // shown.
            ElrenoLogger.showGenericError(this, "No data sent");
        }
    }

    @Override
    public int getContentResourceID() { return R.layout.activity_fragment_container; }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_delete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionDelete) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getString(R.string.loyalty_delete_confirm));
            // Only a confirmed "Yes" shows progress, logs the delete event with the card id and
            // enqueues the asynchronous delete for the card's customer id and id. Its result
            // arrives in onResponse or onFailure.
            dialog.setPositiveButton("Yes", (dialog1, which) -> {
                showProgress();
                FirebaseAnalyticsManager.getInstance(this).sendGAEvent(this,
                        R.string.ga_delete_loyalty_card, ElrenoGACategory.LOYALTY, mLoyaltyDescriptor.id);
                Call<ResponseBody> call =
                        RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitLoyaltyService.class)
                                .deleteLoyaltyCardById(mLoyaltyDescriptor.customerId, mLoyaltyDescriptor.id);
                call.enqueue(LoyaltyCardExpandedActivity.this);
            });
            // "No" only dismisses the dialog.
            dialog.setNegativeButton("No", null);
            dialog.create().show();
            // Returning true marks the delete item as handled, so other items fall through to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Any non-2xx response is logged and then routed into onFailure with no throwable, which
        // shares the progress-hiding and error display.
        if (response.isSuccessful()) {
            finish();
        } else {
            ElrenoLogger.showDebugMessage(this, response);
            onFailure(call, null);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Hides the progress shown when the delete started, on both transport and HTTP failures.
        hideProgress();
        ElrenoLogger.showGenericError(this, t);
    }

    /**
     * Card view for the expanded screen. It renders from getData in initialize and reports itself
     * as not clickable.
     */
    public static class LoyaltyCardExpandedView extends BaseLoyaltyCardView<LoyaltyDescriptor> {

        /**
         * Name handed to ResourceUtil to build the header animation.
         */
        private static final String LOYALTY_ANIMATION_NAME = "brand_loyalty_animation_";
        private final LayoutInflater mLayoutInflater;
        public SimpleAssetImageView mHeaderImage;
        private ViewGroup mMetaContainer;
        private AbstractAssetImageView mPersonImage;
        private BarcodeView mBarcode;

        public LoyaltyCardExpandedView(Context context) {
            this(context, null);
        }

        public LoyaltyCardExpandedView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public LoyaltyCardExpandedView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            mLayoutInflater = LayoutInflater.from(context);
            mLayoutInflater.inflate(R.layout.loyalty_card_view_expanded, this);

            mHeaderImage = (SimpleAssetImageView) findViewById(R.id.cardHeaderImage);
            mMetaContainer = (ViewGroup) findViewById(R.id.loyaltyCardMetaContainer);
            mBarcode = (BarcodeView) findViewById(R.id.barCode);
            // Both images keep their loaded content and show a placeholder drawable until an asset
            // arrives.
            mHeaderImage.setRetainImage(true);
            mHeaderImage.setDefaultImage(R.drawable.loyalty_card_header_placeholder);
            mPersonImage = (AbstractAssetImageView) findViewById(R.id.personImage);
            mPersonImage.setRetainImage(true);
            mPersonImage.setDefaultImage(R.drawable.profile_placeholder);
        }

        @Override
        protected boolean shouldUpdate(LoyaltyDescriptor newData, LoyaltyDescriptor currentData) {
            // Re-rendering happens only when the new descriptor differs from the current one by
            // equals.
            return !newData.equals(currentData);
        }

        @Override
        protected void initialize() {
            LoyaltyDescriptor newData = getData();

            // The animation builds asynchronously while the static background loads. The callback
            // then either replaces the header with the animation or loads the background again if
            // no animation came back.
            if (newData.useAnimation) {
                String animationName = LOYALTY_ANIMATION_NAME;
                ResourceUtil.buildAnimationFromDrawablesAsync(getContext(), animationName, this::animationListener);
            }

            mHeaderImage.loadAsset(newData.backgroundImage);
            if (newData.personImage != null) {
                mPersonImage.setVisibility(VISIBLE);
                mPersonImage.loadAsset(newData.personImage);
            } else {
                mPersonImage.setVisibility(GONE);
            }

            // Integer.MIN_VALUE is the sentinel for an unparsable color; the card background is
            // then left unchanged.
            int parsedColor = ColorUtil.getColorFromHexString(newData.hexBackgroundColor);
            if (parsedColor != Integer.MIN_VALUE) {
                setCardBackgroundColor(parsedColor);
            }

            // The variable is reused for the text color. A sentinel result is passed on, and
            // addHorizontalMetadata then keeps the layout's default text colors.
            parsedColor = ColorUtil.getColorFromHexString(newData.hexTextColor);

            // The container is cleared and then filled with at most the first two fields. A list
            // of three fields shows fields 0 and 1, a single field shows one row, and an empty
            // list shows none.
            mMetaContainer.removeAllViews();
            if (!newData.fields.isEmpty()) {
                addHorizontalMetadata(newData.fields.get(0), parsedColor);
                if (newData.fields.size() > 1) {
                    addHorizontalMetadata(newData.fields.get(1), parsedColor);
                }
            }

            BarcodeDescriptor barcodeDescriptor = newData.barcode;
            // With no barcode descriptor or no barcode type, the barcode view is not loaded.
            if (barcodeDescriptor != null && barcodeDescriptor.type != null) { // Create actual barcode...
                mBarcode.loadBarcode(barcodeDescriptor, false);
            }
        }

        private void addHorizontalMetadata(FieldDescriptor desc, int parsedColor) {
            // The row is inflated against the container for its layout params but not attached,
            // then added explicitly after its texts and colors are set.
            ViewGroup metaLayout = (ViewGroup) mLayoutInflater.inflate(R.layout.loyalty_card_expanded_metadata, mMetaContainer, false);
            TextView header = (TextView) metaLayout.findViewById(R.id.metaHeader);
            TextView value = (TextView) metaLayout.findViewById(R.id.metaValue);
            header.setText(desc.label);
            value.setText(desc.value);

            if (parsedColor != Integer.MIN_VALUE) {
                header.setTextColor(parsedColor);
                value.setTextColor(parsedColor);
            }

            mMetaContainer.addView(metaLayout);
        }

        @Override
        protected boolean isValidObject(LoyaltyDescriptor data) {
            // Rejects both a null descriptor and one whose hasValidData is false.
            return data != null && data.hasValidData();
        }

        @Override
        public boolean isClickable() {
            return false;
        }

        /**
         * Receives the result of the async animation build. A null result means no animation was
         * produced, so the static background image is loaded again.
         */
        private void animationListener(AnimationDrawable animationDrawable) {

            if (animationDrawable != null) {
                mHeaderImage.setImageDrawable(animationDrawable);
                animationDrawable.start();
            }
            else {
                mHeaderImage.loadAsset(getData().backgroundImage);
            }
        }
    }
}
