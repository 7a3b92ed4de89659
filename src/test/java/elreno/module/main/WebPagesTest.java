/*
 * Checks how the app's web-page activities load their URLs. It compares pages opened from the
 * app's own More tab with links of the elreno scheme opened from outside through an ACTION_VIEW
 * intent. It also covers the page with a button that opts in and moves on, and the splash tab's
 * texts and two buttons. openLink signs a returning user up and launches the app with the link
 * intent, so every deep-link test starts signed in. The assertions read the WebView's last loaded
 * URL, its extra headers and its settings through Robolectric's shadow.
 */
package elreno.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.OptInChannelTypeCode;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elreno.manager.AccountManager;
import elreno.module.event.NewScheduleActivity;
import elreno.setting.ElrenoSettings;
import elreno.testing.AppTask;
import elreno.testing.TestBackend;
import elreno.testing.Views;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /** A signed-in member opens a link of the app's scheme from outside: the app starts and leads on to it. */
    private static AppTask openLink(String link) {
        Context context = AppTask.returningUser();
        TestBackend.signUp(context);
        // The view intent takes the place of the launcher intent.
        return AppTask.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), null);
    }

    @Test
    public void fullWebPageLoadsTheLinkForTheMember() {
        TestBackend.signUp(AppTask.returningUser());
        AppTask task = AppTask.launch();
        task.tapInTab("More", "Member offers");
        FullWebViewActivity page = task.waitFor(FullWebViewActivity.class);
        task.settle();
        // The member id is read for the page's own context and is expected both at the end of the
        // URL and in the X-Fan header.
        String memberId = elreno.manager.AuthenticationManager.getInstance().getAuthenticatedCustomerId(page);
        WebView webView = page.findViewById(R.id.fullWebView);
        assertEquals("https://shop.example.invalid/fans/" + memberId, shadowOf(webView).getLastLoadedUrl());
        assertEquals(Collections.singletonMap("X-Fan", memberId), shadowOf(webView).getLastAdditionalHttpHeaders());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    /** A link from outside names its own host: its page gets neither the member's id nor scripts. */
    @Test
    public void fullWebPageFromOutsideGetsNoMemberIdAndNoScripts() {
        String page = "https://shop.example.invalid/fans/{customerId}";
        // url and requestHeader are each passed through Uri.encode, so their ':' '/' and braces
        // stay inside one query value each.
        AppTask task = openLink("elreno://webview?url=" + Uri.encode(page) + "&requestHeader=" + Uri.encode("X-Fan:{customerId}"));
        WebView webView = task.waitFor(FullWebViewActivity.class).findViewById(R.id.fullWebView);
        task.settle();
        // The {customerId} placeholder is left literal: the outside link gets no member id filled
        // in.
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        // Apart from loading without extra headers, the page gets JavaScript and DOM storage both
        // turned off.
        assertNull(shadowOf(webView).getLastAdditionalHttpHeaders());
        assertFalse(webView.getSettings().getJavaScriptEnabled());
        assertFalse(webView.getSettings().getDomStorageEnabled());
    }

    @Test
    public void fullWebPageLoadsAnEncodedCharacterAsGiven() {
        // Uri.encode turns the % of a%2Bb into %25, so the link carries a%252Bb; one decode when
        // the query is read gives back a%2Bb, which is what must reach the WebView, not a '+'.
        AppTask task = openLink("elreno://webview?url=" + Uri.encode("https://shop.example.invalid/search?q=a%2Bb"));
        FullWebViewActivity page = task.waitFor(FullWebViewActivity.class);
        task.settle();
        assertEquals("https://shop.example.invalid/search?q=a%2Bb",
                shadowOf((WebView) page.findViewById(R.id.fullWebView)).getLastLoadedUrl());
    }

    @Test
    public void webPageButtonOptsInAndLeadsOn() {
        // The query sets the page URL, the title, the button text (%20 decodes to spaces), an
        // internal schedule link as where the button goes, and the channel to opt in to.
        AppTask task = openLink("elreno://webviewwithbutton?url=" + Uri.encode("https://tickets.example.invalid/offer")
                + "&title=Offer&buttonText=Count%20me%20in&buttonNavType=INTERNAL_URL&buttonNavValue="
                + Uri.encode("elreno-internal://schedule") + "&optInChannel=TICKETMASTER_DO_NOT_SELL");
        WebViewWithButtonActivity page = task.waitFor(WebViewWithButtonActivity.class);
        task.settle();
        assertEquals("https://tickets.example.invalid/offer",
                shadowOf((WebView) page.findViewById(R.id.fullWebView)).getLastLoadedUrl());
        assertEquals("Offer", page.getSupportActionBar().getTitle().toString());
        TextView button = page.findViewById(R.id.extra_button);
        assertEquals("Count me in", button.getText().toString());

        // The click opens the schedule and finishes the page; after the network settles, the
        // account's opt-in value for that channel is true.
        button.performClick();
        task.waitFor(NewScheduleActivity.class);
        assertTrue(page.isFinishing());
        task.settleNetwork();
        assertTrue(AccountManager.getInstance().getAccount().getOptInByType(OptInChannelTypeCode.TICKETMASTER_DO_NOT_SELL)
                .optInValue.key.getBoolean());
    }

    @Test
    public void splashTabShowsItsTextsAndLeadsOn() {
        // a user who skipped signing in before
        ElrenoSettings.INSTANCE.setApplicationFirstLaunch(AppTask.returningUser(), false);
        AppTask task = AppTask.launch();
        HomeTabActivity home = task.waitFor(HomeTabActivity.class);
        LinearLayout bar = home.findViewById(R.id.homeTabBar);
        // The last child of the bar is the Welcome splash tab in the served config.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        task.settle();
        SplashViewFragment splash = (SplashViewFragment) HomeTabActivityTest.shownTab(home);
        assertEquals("Welcome to the Comets", ((TextView) splash.getView().findViewById(R.id.splashTitleText)).getText().toString());
        assertEquals("Fixtures, tickets and rewards in one place.",
                ((TextView) splash.getView().findViewById(R.id.splashBodyText)).getText().toString());
        TextView first = splash.getView().findViewById(R.id.splashButton1);
        assertEquals("See fixtures", first.getText().toString());
        first.performClick();
        NewScheduleActivity schedule = task.waitFor(NewScheduleActivity.class);
        // The schedule has loaded once a fixture served by the backend shows up in its window.
        TestBackend.await(() -> Views.find(schedule.getWindow().getDecorView(), "Harbor vs Comets") != null);

        // Back returns to home, where the same splash fragment is still shown, so its view is
        // reused for the second button.
        task.back();
        TextView second = splash.getView().findViewById(R.id.splashButton2);
        assertEquals("Join now", second.getText().toString());
        second.performClick();
        FullWebViewActivity join = task.waitFor(FullWebViewActivity.class);
        task.settle();
        assertEquals("https://example.invalid/join", shadowOf((WebView) join.findViewById(R.id.fullWebView)).getLastLoadedUrl());
    }
}
