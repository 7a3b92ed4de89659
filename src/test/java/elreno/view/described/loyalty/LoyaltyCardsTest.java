/*
 * Exercises loyalty cards and the rewards account against the test backend, through the full app
 * task and through a single page. Static helpers create and read state directly on the backend,
 * load the account into AccountManager, find a row of a given view type and open the home screen's
 * Rewards tab. Tests tap through the screens and then check what the backend stored. Waits use
 * TestBackend.await or AppTask settling because network calls and screen changes finish
 * asynchronously.
 */
package elreno.view.described.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.module.BaseViewPageFragmentTest;
import elreno.module.main.HomeTabActivity;
import elreno.module.main.HomeTabActivityTest;
import elreno.module.profile.ProfileActivity;
import elreno.module.profile.ProfileActivityTest;
import elreno.service.retrofit.RetrofitAccountService;
import elreno.service.retrofit.RetrofitLoyaltyService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.testing.AppTask;
import elreno.testing.RecordedAnalytics;
import elreno.testing.TestBackend;
import elreno.testing.Views;
import elreno.view.LoyaltyCardRowView;
import elreno.view.googleCard.LoyaltyBarcodeFullActivity;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyCardsTest {

    /**
     * Initialises the shared AccountManager for the member with the current session token, then
     * polls until the manager holds an account and returns that account.
     */
    static Account loadAccount(Context context, String memberId) {
        AccountManager.getInstance().init(context, memberId, AuthenticationManager.getInstance().getSessionToken(context), ElrenoCallback.of(Account.class));
        TestBackend.await(() -> AccountManager.getInstance().getAccount() != null);
        return AccountManager.getInstance().getAccount();
    }

    /**
     * Walks the adapter in order, showing each row through BaseViewPageFragmentTest.showRow, and
     * returns the first row of the wanted type. An empty list or no match throws an AssertionError
     * that names the type.
     */
    static <T extends View> T row(RecyclerView list, Class<T> type) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = BaseViewPageFragmentTest.showRow(list, i);
            if (type.isInstance(row)) {
                return type.cast(row);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Reads the member's stored cards straight from the backend, not from any screen, so a test
     * can check what a delete really did; an IO failure fails the test.
     */
    static List<CustomerLoyaltyCard> cardsAtStandIn(Context context, String memberId) {
        try {
            return RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitAccountService.class)
                    .getAccountProfile(memberId, null).execute().body().customerLoyaltyCards;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Creates on the backend a card that holds only a display number and returns the backend's
     * stored copy; an IO failure fails the test.
     */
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

    /**
     * Clicks the delete item of the activity's options menu, then confirms with the positive
     * button of the latest dialog shown.
     */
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
        LoyaltyCardRowView row = rewardsTab(task, LoyaltyCardRowView.class);

        // The first pass cancels the delete dialog, so the card must still exist; the second
        // confirms it, so none remain. The order matters, because the second pass deletes the card
        // the first pass kept.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            row.findViewById(R.id.loyaltyCard).performClick();
            LoyaltyCardExpandedActivity expanded = task.waitFor(LoyaltyCardExpandedActivity.class);
            assertNotNull(Views.find(expanded.getWindow().getDecorView(), "4400123"));
            assertNotNull(Views.find(expanded.getWindow().getDecorView(), "Card number"));
            Views.tap(Views.find(expanded.getToolbar(), context.getString(R.string.loyalty_card_delete)));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            if (button == AlertDialog.BUTTON_NEGATIVE) {
                // After a cancel the expanded screen stays open, so back is pressed; after a
                // confirm the app returns home without it.
                task.back();
            }
            task.waitFor(HomeTabActivity.class);
            assertEquals(button == AlertDialog.BUTTON_NEGATIVE ? 1 : 0, cardsAtStandIn(context, memberId).size());
        }
    }

    @Test
    public void fullScreenBarcodeOfAnAccountCardIsShownAndDeleted() {
        Context context = AppTask.returningUser();
        String memberId = TestBackend.signUp(context);
        saveCard(context, memberId, "4400456");
        AppTask task = AppTask.launch();
        // The profile form's decor view is kept so the same form can be checked after the delete.
        View form = ProfileActivityTest.openProfile(task).getWindow().getDecorView();

        Views.tap(Views.find(form, "My card: 4400456"));
        LoyaltyBarcodeFullActivity activity = task.waitFor(LoyaltyBarcodeFullActivity.class);
        assertNotNull(((ImageView) activity.findViewById(R.id.giantBarcode)).getDrawable());
        assertEquals("4400456", ((TextView) activity.findViewById(R.id.barcodeText)).getText().toString());

        deleteFromMenu(activity);
        task.waitFor(ProfileActivity.class);
        assertTrue(cardsAtStandIn(context, memberId).isEmpty());
        // Views.find returns null when no view shows the text, so this proves the form dropped the
        // deleted card.
        assertNull(Views.find(form, "My card: 4400456"));
    }

    /** The Rewards tab of the home screen the app has reached, and its row of the given type. */
    static <T extends View> T rewardsTab(AppTask task, Class<T> type) {
        // The network is settled before and after the tab tap, so both the home screen and the
        // tab's page have loaded before rows are searched.
        HomeTabActivity home = task.waitFor(HomeTabActivity.class);
        task.settleNetwork();
        Views.tap(Views.find(home.findViewById(R.id.homeTabBar), "Rewards"));
        task.settleNetwork();
        // Rows are searched in the fragment currently shown by the home screen.
        return row(HomeTabActivityTest.shownTab(home).getView().findViewById(R.id.recyclerView), type);
    }

    @Test
    @Config(shadows = RecordedAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
    public void rewardsAccountAsksToVerifyTheEmailThenGoesToGooglePay() throws IOException {
        Context context = AppTask.returningUser();
        String memberId = TestBackend.signUp(context);
        SkiDataLoyaltyView rewards = rewardsTab(AppTask.launch(), SkiDataLoyaltyView.class);
        // The newly signed-up member is expected to see the verify card.
        assertEquals(View.VISIBLE, rewards.findViewById(R.id.skidataVerifyCard).getVisibility());
        rewards.findViewById(R.id.verifyButton).performClick();
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> ShadowToast.getLatestToast() != null);
        // Confirming the dialog must end in the resend-success toast; the wait is on any toast
        // appearing.
        assertEquals(context.getString(R.string.user_verification_resend_success), ShadowToast.getTextOfLatestToast());

        // the member opens the mail's link, then starts the app again
        HttpURLConnection link = (HttpURLConnection) new URL(TestBackend.stub().getBaseUrl() + "verify-email/" + memberId).openConnection();
        assertEquals(200, link.getResponseCode());
        // The backend is connected again and the app launched afresh, so the Rewards tab is built
        // from the now verified account.
        TestBackend.connect();
        AppTask task = AppTask.launch();
        rewards = rewardsTab(task, SkiDataLoyaltyView.class);
        assertEquals(View.VISIBLE, rewards.findViewById(R.id.skidataConnectedCard).getVisibility());
        View addToWallet = rewards.findViewById(R.id.addToWalletButton);
        assertEquals(View.VISIBLE, addToWallet.getVisibility());
        // Events are cleared just before the tap, so only the events that adding to the wallet
        // logs are compared.
        RecordedAnalytics.EVENTS.clear();
        addToWallet.performClick();
        task.settle();
        assertEquals(Arrays.asList("Add_Loyalty_Card_To_Wallet_Successful category=Loyalty"), RecordedAnalytics.EVENTS);
    }

    @Test
    public void addEmailDialogRefusesEmptyAndMalformedAddressesThenSavesOne() {
        Context context = TestBackend.connect();
        // A connection request with a random token and the Facebook provider signs in an account
        // which, as the next asserts check, has no preferred email.
        AuthenticationConnectionRequest request = new AuthenticationConnectionRequest();
        request.token = UUID.randomUUID().toString();
        request.tokenProvider = new ReferenceTerm<>(AccountConnectionTokenProviderTypeCode.FACEBOOK);
        AtomicReference<String> outcome = new AtomicReference<>();
        AuthenticationManager.getInstance().authenticateConnection(context, request, new AuthenticationManager.AuthenticationCallback() {
            @Override public void onAuthenticated() { outcome.set("ok"); }
            @Override public void onAuthenticationError(Throwable e) { outcome.set("error " + e); }
            @Override public void onUnauthorizedError(Throwable e) { outcome.set("unauthorized " + e); }
        }, false);
        // Any of the three outcomes ends the wait; the outcome itself is not asserted.
        TestBackend.await(() -> outcome.get() != null);
        String memberId = AuthenticationManager.getInstance().getAuthenticatedCustomerId(context);
        assertFalse(loadAccount(context, memberId).hasPreferredEmail());

        // The LOYALTY page is opened on its own, without the app's home screen.
        SkiDataLoyaltyView rewards = row(BaseViewPageFragmentTest.openPage(context, "LOYALTY"), SkiDataLoyaltyView.class);
        rewards.findViewById(R.id.verifyButton).performClick();
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText email = findEditText(dialog.getWindow().getDecorView());
        // An empty address and one with no dot after the @ must both bring the format toast and
        // leave the dialog open. The toast is reset each time so that an earlier toast cannot pass
        // the check.
        for (String refused : new String[]{"", "ada@example"}) {
            ShadowToast.reset();
            email.setText(refused);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(context.getString(R.string.sign_in_email_invalid_email_format), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        email.setText("ada@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait ends when the dialog closes; the toast and the account's preferred email are
        // checked after that.
        TestBackend.await(() -> !dialog.isShowing());
        assertEquals(context.getString(R.string.user_add_email_success), ShadowToast.getTextOfLatestToast());
        assertEquals("ada@example.com", AccountManager.getInstance().getAccount().getPreferredEmail().email);
    }

    /**
     * Searches depth-first in child order, the view itself first, and returns the first EditText
     * found, or null if the tree holds none.
     */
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
