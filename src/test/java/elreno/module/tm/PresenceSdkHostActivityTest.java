/*
 * Covers the screens that host the Presence SDK. My tickets shows the SDK header in the action
 * bar's colour, signs in, syncs the member's do-not-sell opt-in to FALSE at the backend, and
 * closes on logout. My events runs the SDK in its light theme and syncs the same way after
 * sign-in. A member who opted in to do-not-sell on a web page keeps TRUE while opening My tickets
 * without signing in. doNotSellAtBackend reads the account from the backend, so each check sees
 * the server's value rather than the app's copy.
 */
package elreno.module.tm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.enums.OptInChannelTypeCode;
import com.melrera.elreno.fan360.enums.OptInValueTypeCode;
import com.ticketmaster.presencesdk.PresenceSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import elreno.module.event.NewScheduleActivity;
import elreno.module.main.HomeTabActivity;
import elreno.module.main.WebViewWithButtonActivity;
import elreno.service.CacheControl;
import elreno.service.retrofit.RetrofitAccountService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.testing.AppTask;
import elreno.testing.TestBackend;
import elreno.testing.Views;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PresenceSdkHostActivityTest {

    /**
     * FORCE_REFRESH makes the answer reflect the server now. It returns null when the account has
     * no such opt-in, so await conditions comparing against FALSE stay false until the opt-in
     * exists.
     */
    static OptInValueTypeCode doNotSellAtBackend(Context context, String customerId) throws Exception {
        Account account = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitAccountService.class)
                .getAccountProfile(customerId, CacheControl.FORCE_REFRESH).execute().body();
        return account.hasOptInByType(OptInChannelTypeCode.TICKETMASTER_DO_NOT_SELL)
                ? account.getOptInByType(OptInChannelTypeCode.TICKETMASTER_DO_NOT_SELL).optInValue.key : null;
    }

    @Test
    public void ticketsScreenInBrandColoursSignsInSyncsDoNotSellAndClosesOnLogout() throws Exception {
        Context context = AppTask.returningUser();
        String customerId = TestBackend.signUp(context);
        AppTask task = AppTask.launch();
        task.tapInTab("Match day", "My tickets");
        PresenceSdkHostActivity host = task.waitFor(PresenceSdkHostActivity.class);
        View sdk = host.findViewById(R.id.presenceSDKView);
        // The SDK view fills in later, so the test waits for its Sign in text before reading
        // colours.
        TestBackend.await(() -> Views.find(sdk, "Sign in") != null);
        // The SDK's header takes the action bar's colour (config.xml action_bar_background).
        assertEquals(0xFF1565C0, ((ColorDrawable) Views.find(sdk, "My Tickets").getBackground()).getColor());

        Views.find(sdk, "Sign in").performClick();
        // await polls because the opt-in is written later; a failed fetch is turned into an
        // AssertionError instead of counting as false.
        TestBackend.await(() -> { try { return doNotSellAtBackend(context, customerId) == OptInValueTypeCode.FALSE; }
                catch (Exception e) { throw new AssertionError(e); } });
        assertTrue(PresenceSDK.getPresenceSDK(context).isLoggedIn());

        // Logging out from the host's menu also logs the SDK out and returns to home.
        shadowOf(host).clickMenuItem(R.id.action_logout);
        task.waitFor(HomeTabActivity.class);
        assertTrue(!PresenceSDK.getPresenceSDK(context).isLoggedIn());
    }

    @Test
    public void eventsScreenRunsTheSdkInItsLightThemeAndSyncsDoNotSellAfterSignIn() throws Exception {
        Context context = AppTask.returningUser();
        String customerId = TestBackend.signUp(context);
        // Logged out first, so the events screen offers Sign in.
        PresenceSDK.getPresenceSDK(context).logOut();
        AppTask task = AppTask.launch();
        task.tapInTab("Match day", "My events");
        TicketmasterEventsActivity events = task.waitFor(TicketmasterEventsActivity.class);
        View sdk = events.findViewById(R.id.presenceSDK);
        TestBackend.await(() -> Views.find(sdk, "Sign in") != null);
        // The SDK's first child has a white background, the light theme on this screen.
        assertEquals(Color.WHITE, ((ColorDrawable) ((ViewGroup) sdk).getChildAt(0).getBackground()).getColor());

        Views.find(sdk, "Sign in").performClick();
        // After sign-in the events list loads, and here it is empty.
        TestBackend.await(() -> Views.find(sdk, "No upcoming events.") != null);
        TestBackend.await(() -> { try { return doNotSellAtBackend(context, customerId) == OptInValueTypeCode.FALSE; }
                catch (Exception e) { throw new AssertionError(e); } });
    }

    @Test
    public void ticketsScreenKeepsTheOptedInDoNotSellUntilSignIn() throws Exception {
        Context context = AppTask.returningUser();
        String customerId = TestBackend.signUp(context);
        // Starting logged out matters: the later My tickets visit shows Sign in, and the member
        // never signs in there.
        PresenceSDK.getPresenceSDK(context).logOut();
        // the member opts in through a web page's button, as WebPagesTest does
        AppTask task = AppTask.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("elreno://webviewwithbutton?url="
                + Uri.encode("https://tickets.example.invalid/offer") + "&buttonNavType=INTERNAL_URL"
                + "&buttonNavValue=" + Uri.encode("elreno-internal://schedule") + "&optInChannel=TICKETMASTER_DO_NOT_SELL")), null);
        // The page's extra button stores the do-not-sell opt-in named in the link and then goes to
        // the schedule.
        task.waitFor(WebViewWithButtonActivity.class).findViewById(R.id.extra_button).performClick();
        task.waitFor(NewScheduleActivity.class);
        task.settleNetwork();
        assertEquals(OptInValueTypeCode.TRUE, doNotSellAtBackend(context, customerId));

        // later the member opens the app and My tickets, and does not sign in there
        AppTask again = AppTask.launch();
        again.tapInTab("Match day", "My tickets");
        View sdk = again.waitFor(PresenceSdkHostActivity.class).findViewById(R.id.presenceSDKView);
        TestBackend.await(() -> Views.find(sdk, "Sign in") != null);
        // settleNetwork lets any sync request started by opening the screen finish, so the check
        // shows that the stored TRUE was not overwritten.
        again.settleNetwork();
        assertEquals(OptInValueTypeCode.TRUE, doNotSellAtBackend(context, customerId));
    }
}
