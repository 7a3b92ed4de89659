package elreno.view.described.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.AuthenticationConnectionRequest;
import com.melrera.elreno.fan360.account.CustomerLoyaltyCard;
import com.melrera.elreno.fan360.account.LoyaltyCardDisplay;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.AccountConnectionTokenProviderTypeCode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.module.BaseViewPageFragmentTest;
import elreno.module.main.HomeTabActivity;
import elreno.module.main.HomeTabActivityTest;
import elreno.service.retrofit.RetrofitAccountService;
import elreno.service.retrofit.RetrofitLoyaltyService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.testing.AppTask;
import elreno.testing.TestBackend;
import elreno.testing.Views;
import elreno.view.LoyaltyCardRowView;
import elreno.view.googleCard.LoyaltyBarcodeFullActivity;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyCardsTest {

    /** A page host of a brand that has set up Google Pay: its four brand strings, and the results it is handed. */
    public static class GooglePayBrandActivity extends BaseViewPageFragmentTest.PageActivity {
        static final Map<String, String> BRAND = new HashMap<>();
        static final List<int[]> RESULTS = new java.util.ArrayList<>();

        static {
            BRAND.put("brand_google_pay_issuer_name", "Comets");
            BRAND.put("brand_google_pay_program_name", "Comets Rewards");
            BRAND.put("brand_google_pay_issuer_id", "3388000000000000001");
            BRAND.put("brand_google_pay_class_id", "comets_rewards");
        }

        private Resources mResources;

        /** A bare fragment container: the brand's Resources below only answer the brand strings. */
        @Override
        public int getContentResourceID() {
            return R.layout.activity_full_web_view;
        }

        @Override
        public Resources getResources() {
            if (mResources == null) {
                Resources base = super.getResources();
                mResources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    final String[] names = BRAND.keySet().toArray(new String[0]);

                    @Override
                    public int getIdentifier(String name, String type, String pkg) {
                        for (int i = 0; i < names.length; i++) {
                            if (names[i].equals(name) && "string".equals(type)) {
                                return 0x7fff0000 + i;
                            }
                        }
                        return super.getIdentifier(name, type, pkg);
                    }

                    @Override
                    public String getString(int id) {
                        return id >= 0x7fff0000 && id < 0x7fff0000 + names.length ? BRAND.get(names[id - 0x7fff0000]) : super.getString(id);
                    }
                };
            }
            return mResources;
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            RESULTS.add(new int[]{requestCode, resultCode});
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    static Account loadAccount(Context context, String memberId) {
        AccountManager.getInstance().init(context, memberId, AuthenticationManager.getInstance().getSessionToken(context), ElrenoCallback.of(Account.class));
        TestBackend.await(() -> AccountManager.getInstance().getAccount() != null);
        return AccountManager.getInstance().getAccount();
    }

    static <T extends View> T row(RecyclerView list, Class<T> type) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = BaseViewPageFragmentTest.showRow(list, i);
            if (type.isInstance(row)) {
                return type.cast(row);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static List<CustomerLoyaltyCard> cardsAtStandIn(Context context, String memberId) {
        try {
            return RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitAccountService.class)
                    .getAccountProfile(memberId, null).execute().body().customerLoyaltyCards;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static CustomerLoyaltyCard saveCard(Context context, String memberId, String number) {
        CustomerLoyaltyCard card = new CustomerLoyaltyCard();
        card.displays = new LoyaltyCardDisplay();
        card.displays.cardNumber = number;
        try {
            return RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitLoyaltyService.class)
                    .createLoyaltyCard(memberId, card).execute().body();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static void deleteFromMenu(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.actionDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void cardTappedOnTheRewardsTabOpensFullSizeAndIsKeptOrDeletedFromItsBar() {
        Context context = AppTask.returningUser();
        String memberId = TestBackend.signUp(context);
        saveCard(context, memberId, "4400123");
        AppTask task = AppTask.launch();
        HomeTabActivity home = task.waitFor(HomeTabActivity.class);
        task.settleNetwork();
        Views.tap(Views.find(home.findViewById(R.id.homeTabBar), "Rewards"));
        task.settleNetwork();
        LoyaltyCardRowView row = row(HomeTabActivityTest.shownTab(home).getView().findViewById(R.id.recyclerView), LoyaltyCardRowView.class);

        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            row.findViewById(R.id.loyaltyCard).performClick();
            LoyaltyCardExpandedActivity expanded = task.waitFor(LoyaltyCardExpandedActivity.class);
            assertNotNull(Views.find(expanded.getWindow().getDecorView(), "4400123"));
            Views.tap(Views.find(expanded.getToolbar(), context.getString(R.string.loyalty_card_delete)));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            if (button == AlertDialog.BUTTON_NEGATIVE) {
                task.back();
            }
            task.waitFor(HomeTabActivity.class);
            assertEquals(button == AlertDialog.BUTTON_NEGATIVE ? 1 : 0, cardsAtStandIn(context, memberId).size());
        }
    }

    @Test
    public void fullScreenBarcodeOfAnAccountCardIsShownAndDeleted() {
        Context context = TestBackend.connect();
        String memberId = TestBackend.signUp(context);
        saveCard(context, memberId, "4400456");
        CustomerLoyaltyCard card = loadAccount(context, memberId).customerLoyaltyCards.get(0);

        LoyaltyBarcodeFullActivity activity = Robolectric.buildActivity(LoyaltyBarcodeFullActivity.class,
                new Intent(context, LoyaltyBarcodeFullActivity.class).putExtra("loyaltyCard", card)).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.giantBarcode)).getDrawable());
        assertEquals("4400456", ((TextView) activity.findViewById(R.id.barcodeText)).getText().toString());

        deleteFromMenu(activity);
        TestBackend.await(activity::isFinishing);
        assertTrue(cardsAtStandIn(context, memberId).isEmpty());
        assertTrue(AccountManager.getInstance().getAccount().customerLoyaltyCards.isEmpty());
    }

    @Test
    public void rewardsAccountAsksToVerifyTheEmailThenGoesToGooglePay() throws IOException {
        Context context = TestBackend.connect();
        String memberId = TestBackend.signUp(context);
        loadAccount(context, memberId);

        SkiDataLoyaltyView rewards = row(BaseViewPageFragmentTest.openPage(context, "LOYALTY", GooglePayBrandActivity.class), SkiDataLoyaltyView.class);
        assertEquals(View.VISIBLE, rewards.findViewById(R.id.skidataVerifyCard).getVisibility());
        rewards.findViewById(R.id.verifyButton).performClick();
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.user_verification_resend_success), ShadowToast.getTextOfLatestToast());

        // the member opens the mail's link
        HttpURLConnection link = (HttpURLConnection) new URL(TestBackend.stub().getBaseUrl() + "verify-email/" + memberId).openConnection();
        assertEquals(200, link.getResponseCode());

        rewards = row(BaseViewPageFragmentTest.openPage(context, "LOYALTY", GooglePayBrandActivity.class), SkiDataLoyaltyView.class);
        assertEquals(View.VISIBLE, rewards.findViewById(R.id.skidataConnectedCard).getVisibility());
        View addToWallet = rewards.findViewById(R.id.addToWalletButton);
        assertEquals(View.VISIBLE, addToWallet.getVisibility());
        GooglePayBrandActivity.RESULTS.clear();
        addToWallet.performClick();
        TestBackend.await(() -> !GooglePayBrandActivity.RESULTS.isEmpty());
        assertEquals(1251, GooglePayBrandActivity.RESULTS.get(0)[0]);
        assertEquals(Activity.RESULT_OK, GooglePayBrandActivity.RESULTS.get(0)[1]);
    }

    @Test
    public void addEmailDialogRefusesEmptyAndMalformedAddressesThenSavesOne() {
        Context context = TestBackend.connect();
        AuthenticationConnectionRequest request = new AuthenticationConnectionRequest();
        request.token = UUID.randomUUID().toString();
        request.tokenProvider = new ReferenceTerm<>(AccountConnectionTokenProviderTypeCode.FACEBOOK);
        AtomicReference<String> outcome = new AtomicReference<>();
        AuthenticationManager.getInstance().authenticateConnection(context, request, new AuthenticationManager.AuthenticationCallback() {
            @Override public void onAuthenticated() { outcome.set("ok"); }
            @Override public void onAuthenticationError(Throwable e) { outcome.set("error " + e); }
            @Override public void onUnauthorizedError(Throwable e) { outcome.set("unauthorized " + e); }
        }, false);
        TestBackend.await(() -> outcome.get() != null);
        String memberId = AuthenticationManager.getInstance().getAuthenticatedCustomerId(context);
        assertFalse(loadAccount(context, memberId).hasPreferredEmail());

        SkiDataLoyaltyView rewards = row(BaseViewPageFragmentTest.openPage(context, "LOYALTY"), SkiDataLoyaltyView.class);
        rewards.findViewById(R.id.verifyButton).performClick();
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText email = findEditText(dialog.getWindow().getDecorView());
        for (String refused : new String[]{"", "ada@example"}) {
            ShadowToast.reset();
            email.setText(refused);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(context.getString(R.string.sign_in_email_invalid_email_format), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        email.setText("ada@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> !dialog.isShowing());
        assertEquals(context.getString(R.string.user_add_email_success), ShadowToast.getTextOfLatestToast());
        assertEquals("ada@example.com", AccountManager.getInstance().getAccount().getPreferredEmail().email);
    }

    static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
