/*
 * Shows one customer loyalty card as a large barcode with its card number, and lets the user
 * delete that card. The card comes in as a Parcelable under CUSTOMER_LOYALTY_CARD and is read in
 * parseExtras; setupBarcode only draws anything if the card was set before onCreate runs it. The
 * delete menu item asks for confirmation, then enqueues a delete request with this activity as the
 * Retrofit callback. On success the card is removed from the account's in-memory card list and the
 * screen closes. A non-success response is sent on to onFailure, so both error paths hide progress
 * and show the generic error.
 */
package elreno.view.googleCard;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.CustomerLoyaltyCard;
import com.melrera.elreno.fan360.account.LoyaltyCardDisplay;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.domain.ElrenoGACategory;
import elreno.manager.AccountManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.ElrenoActivity;
import elreno.module.main.ElrenoLogger;
import elreno.service.retrofit.RetrofitLoyaltyService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.BarcodeUtil;
import elreno.util.ResourceUtil;

public class LoyaltyBarcodeFullActivity extends ElrenoActivity implements Callback<ResponseBody> {

    /**
     * Bundle key under which callers must put the CustomerLoyaltyCard as a Parcelable extra.
     */
    public static final String CUSTOMER_LOYALTY_CARD = "loyaltyCard";

    /**
     * Stays null when the extra is missing; setupBarcode then leaves the image and text unset.
     */
    private CustomerLoyaltyCard mLoyaltyCard;

    @Override
    public int getContentResourceID() {
        return R.layout.loyalty_barcode_full_activity;
    }

    @Override
    public void parseExtras(Bundle args) {
        if (args != null) {
            if (args.containsKey(CUSTOMER_LOYALTY_CARD)) {
                // get the loyalty card from the provided argument
                mLoyaltyCard = args.getParcelable(CUSTOMER_LOYALTY_CARD);
            }
        }
        // The base parsing runs whether or not the bundle held the card.
        super.parseExtras(args);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // max the brightness for viewing the barcodes clearly
        final WindowManager.LayoutParams layout = this.getWindow().getAttributes();
        layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;

        setupBarcode();
        setupActionBar();
    }

    private void setupBarcode() {
        final ImageView barcodeImage = (ImageView) findViewById(R.id.giantBarcode);
        final TextView barcodeText = (TextView) findViewById(R.id.barcodeText);
        // got the loyalty card, setup the bitmap and text number
        if (mLoyaltyCard != null && mLoyaltyCard.displays != null) {
            final LoyaltyCardDisplay cardDisplay = mLoyaltyCard.displays;
            if (barcodeImage != null) {
                final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // The bitmap is half the screen width in pixels, e.g. a 1080 px wide screen gives
                // a 540 px barcode.
                final int barcodeWidth = displayMetrics.widthPixels / 2;
                // convert the barcode to a bitmap image and set it in the image view
                barcodeImage.setImageBitmap(BarcodeUtil.generateBitmapFromBarcode(cardDisplay, barcodeWidth));
            }
            if (barcodeText != null) {
                // The number comes from the same display object the barcode bitmap was built from.
                barcodeText.setText(cardDisplay.cardNumber);
            }
        }
    }

    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // remove any logo
            actionBar.setLogo(null);

            // set the proper title
            actionBar.setDisplayShowTitleEnabled(true);
            // The title is looked up by resource name, then handed to the base class title setup.
            final String title = ResourceUtil.getBrandedStringByName(this, "loyalty_profile_display_text");
            initializeActivityTitleFromDeepLinkKey(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete action is added to the menu and super still gets to add its items.
        getMenuInflater().inflate(R.menu.action_delete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        final int id = item.getItemId();
        // Only the delete item is handled here; every other item falls through to super.
        if (id == R.id.actionDelete) {

            // Nothing is sent until the user taps Yes; No just dismisses the dialog.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.loyalty_delete_confirm))
                    .setPositiveButton("Yes", (dialogInterface, i) -> {
                        // Progress shown here is hidden again in onResponse on success or in
                        // onFailure.
                        showProgress();
                        FirebaseAnalyticsManager.getInstance(this)
                                .sendGAEvent(this, R.string.ga_delete_loyalty_card, ElrenoGACategory.PROFILE, 0);
                        // get the loyalty service from the fan360 provider
                        final RetrofitLoyaltyService loyaltyService =
                                RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this,
                                        RetrofitLoyaltyService.class);
                        // make the delete call
                        loyaltyService.deleteLoyaltyCardById(
                                mLoyaltyCard.customerId,
                                mLoyaltyCard.id
                        ).enqueue(LoyaltyBarcodeFullActivity.this);
                    })
                    .setNegativeButton("No", null)
                    .create().show();

            // Returning true marks the item as handled even though the delete finishes later.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
        // successfully deleted the card, remove it and go back to the main screen
        if (response.isSuccessful()) {
            hideProgress();
            // The cached account list drops the matching card, so the list no longer holds the
            // deleted card.
            AccountManager.getInstance().getAccount().customerLoyaltyCards.remove(mLoyaltyCard);
            finish();
        } else { // error calling delete end point
            ElrenoLogger.showDebugMessage(this, response);
            // A null throwable is passed, so an error HTTP status gets the same handling as a
            // network failure.
            onFailure(call, null);
        }
    }

    @Override
    public void onFailure(final Call<ResponseBody> call, final Throwable t) {
        hideProgress();
        // t is null when this is reached from an unsuccessful response in onResponse.
        ElrenoLogger.showGenericError(this, t);
    }
}
