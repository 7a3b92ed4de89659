/*
 * Sends the typed number to the loyalty service as a new card of the signed-in account and
 * finishes with the outcome as the activity result. Submitting starts from the button or the
 * keyboard's send action. The response code decides whether the screen closes, stays open with a
 * field error, or shows a generic error.
 */
package elreno.module.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.CustomerLoyaltyCard;
import com.melrera.elreno.fan360.alias.LoyaltyAliasTypeCode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.manager.AccountManager;
import elreno.module.ModuleActivity;
import elreno.module.main.ElrenoLogger;
import elreno.service.retrofit.RetrofitLoyaltyService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

/**
 * Typed entry of a loyalty card number, for cards the scanner cannot read. The stored card is
 * returned with RESULT_OK under the "loyalty" extra. When the account cannot take more cards, the
 * result is 42 so the scanner closes as well.
 */
public class ManualInputActivity extends ModuleActivity implements Callback<CustomerLoyaltyCard> {
    /**
     * Extra key the created card is returned under on RESULT_OK.
     */
    private static final String LOYALTY_KEY = "loyalty";
    private static final int RESULT_CLOSE_SCANNER = 42;

    private EditText mCardNumber;

    @Override
    public int getContentResourceID() {
        return R.layout.manual_input_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeActivityTitleFromDeepLinkKey(getString(R.string.manual_input_title));

        mCardNumber = findViewById(R.id.manualInputCardNumber);
        // Only the send action submits; returning false for other actions leaves them to the
        // field's default handling.
        mCardNumber.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                submit();
                return true;
            }
            return false;
        });
        findViewById(R.id.manualInputSubmitButton).setOnClickListener(v -> submit());
    }

    private void submit() {
        // Trimmed first, so an entry of only spaces counts as empty: it gets the field error and
        // no request is sent.
        String cardNumber = mCardNumber.getText().toString().trim();
        if (TextUtils.isEmpty(cardNumber)) {
            mCardNumber.setError(getString(R.string.manual_input_empty));
            return;
        }

        hideKeyboard();
        showProgress();
        RetrofitLoyaltyService loyaltyService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitLoyaltyService.class);
        // The card is identified by the CARD_NUMBER alias with the typed number as its value; the
        // middle argument is left null.
        CustomerLoyaltyCard request = new CustomerLoyaltyCard(LoyaltyAliasTypeCode.CARD_NUMBER, null, cardNumber);
        loyaltyService.createLoyaltyCard(AccountManager.getInstance().getAccount().id, request).enqueue(this);
    }

    @Override
    public void onResponse(Call<CustomerLoyaltyCard> call, Response<CustomerLoyaltyCard> response) {
        // Hidden before branching so that every outcome below ends with the progress gone.
        hideProgress();
        if (response.isSuccessful()) {
            Intent data = new Intent();
            data.putExtra(LOYALTY_KEY, response.body());
            setResult(RESULT_OK, data);
            finish();
        } else if (response.code() == 409) {
            ElrenoLogger.showPrettyError(this, response, R.string.manual_input_connections_exceeded);
            setResult(RESULT_CLOSE_SCANNER);
            finish();
        } else if (response.code() == 404) {
            ElrenoLogger.showDebugMessage(this, response);
            mCardNumber.setError(getString(R.string.manual_input_not_found));
        } else {
            ElrenoLogger.showDebugMessage(this, response);
            // Any other status reuses the failure path, with no throwable to pass.
            onFailure(call, null);
        }
    }

    @Override
    public void onFailure(Call<CustomerLoyaltyCard> call, Throwable t) {
        hideProgress();
        ElrenoLogger.showGenericError(this, t);
    }
}
