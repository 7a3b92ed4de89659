/*
 * Checks the home screen's tab bar against the tab config the test backend serves. It covers which
 * tabs appear, which fragment each opens, how the set changes when a member signs in and out, and
 * how the Home page offers a refresh after the account changes. Two helpers are shared: tabNames
 * reads the bar's labels and marks alert dots, and shownTab finds the fragment the user sees by
 * its page-config argument and visibility hint; WebPagesTest calls shownTab too. Each test starts
 * from AppTask.returningUser, then signs up or skips, launches, and calls settleNetwork before
 * reading the bar so that pending requests finish first.
 */
package elreno.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import elreno.manager.AccountManager;
import elreno.module.alerts.TabConfigRefreshThread;
import elreno.module.auth.LogInSignInLandingActivity;
import elreno.module.auth.LoginActivity;
import elreno.module.auth.SignInSelectionActivity;
import elreno.module.auth.SkipActivity;
import elreno.module.profile.SettingsActivity;
import elreno.service.retrofit.RetrofitAccountService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.setting.ElrenoSettings;
import elreno.testing.AppTask;
import elreno.testing.TestBackend;
import elreno.testing.Views;

@RunWith(RobolectricTestRunner.class)
public class HomeTabActivityTest {

    @Test
    public void eachTabOfTheConfigOpensItsFragment() {
        Context context = AppTask.returningUser();
        TestBackend.signUp(context);
        AppTask task = AppTask.launch();
        HomeTabActivity home = task.waitFor(HomeTabActivity.class);
        // The bar is filled from the served config, so the network is settled before its children
        // are counted.
        task.settleNetwork();

        LinearLayout bar = home.findViewById(R.id.homeTabBar);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Children are clicked in bar order, and settleNetwork runs after each click so the
            // chosen fragment has its view before shownTab reads it.
            bar.getChildAt(i).performClick();
            task.settleNetwork();
            Fragment tab = shownTab(home);
            assertNotNull(tab.getView());
            // every tab of the config has its icon
            assertEquals(View.VISIBLE, bar.getChildAt(i).findViewById(R.id.homeTabIcon).getVisibility());
            // Each entry joins label, fragment class and PAGE_CONFIG_TYPE argument, e.g. the
            // Rewards tab gives "Rewards: BaseViewPageFragment LOYALTY"; the list keeps the bar's
            // order.
            opened.add(((TextView) bar.getChildAt(i).findViewById(R.id.homeTabName)).getText() + ": "
                    + tab.getClass().getSimpleName() + " " + tab.getArguments().getString(HomeTabActivity.PAGE_CONFIG_TYPE));
        }
        // the SEATGEEK tab has no module in this app and gets no tab
        assertEquals(Arrays.asList(
                "Home: BaseViewPageFragment HOME",
                "Schedule: ScheduleWrapperPickerFragment SCHEDULE",
                "Fixtures: FilteredScheduleFragmentV26 FILTERABLE_SCHEDULE",
                "Rewards: BaseViewPageFragment LOYALTY",
                "Table: BaseViewPageFragment GENERIC_PAGE_1",
                "Listen: BaseViewPageFragment GENERIC_PAGE_2",
                "Shows: BaseViewPageFragment GENERIC_PAGE_3",
                "More: BaseViewPageFragment GENERIC_PAGE_4",
                "Club: BaseViewPageFragment ELRENO_BRAND_PAGE",
                "Match day: EventDayFragment ELRENO_EVENT_DAY",
                "Comet Park: NewVenueInfoFragment VENUE_PAGE",
                "Me: NewProfileFragment PROFILE",
                "Resale: SeatgeekWebViewFragment SEATGEEK_WEBVIEW",
                "Shop: FullWebViewFragment WEBVIEW",
                "Inbox: NotificationRecyclerFragment NOTIFICATIONS",
                "Welcome: SplashViewFragment SPLASH"), opened);

        // the More page lists its buttons, and Club history opens in the app's web page
        Views.tap(Views.find(bar, "More"));
        // The More page loads its buttons over the network, so it is settled before Views.find
        // looks one up by its text.
        task.settleNetwork();
        Views.tap(Views.find(shownTab(home).getView(), "Club history"));
        // The web activity is awaited first, then settle runs so the WebView has made its load
        // before its last URL is read.
        WebView history = task.waitFor(FullWebViewActivity.class).findViewById(R.id.fullWebView);
        task.settle();
        assertEquals("https://example.invalid/history", shadowOf(history).getLastLoadedUrl());
    }

    /** The names of the tab bar, "*" after one with its alert dot. */
    static List<String> tabNames(HomeTabActivity home) {
        LinearLayout bar = home.findViewById(R.id.homeTabBar);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // The alert mark is appended only when homeTabAlert is VISIBLE, e.g. a visible dot on
            // Inbox yields "Inbox*" while a hidden one yields "Inbox".
            names.add(((TextView) bar.getChildAt(i).findViewById(R.id.homeTabName)).getText()
                    + (bar.getChildAt(i).findViewById(R.id.homeTabAlert).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return names;
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void membersTabsShowOnceSignedInAndSignOutLeavesNoMembersAlerts() {
        Context context = AppTask.returningUser();
        // A random address gives every run its own account, so signUp does not meet one made
        // before; the same address is typed at the login screen further down.
        String email = "ada-" + UUID.randomUUID() + "@example.com";
        TestBackend.signUp(context, email);
        // With the stored fan id and token overwritten, this launch reaches
        // LogInSignInLandingActivity, while the account made by signUp stays available for the
        // later login.
        ElrenoSettings.INSTANCE.setActiveFanId(context, "");
        ElrenoSettings.INSTANCE.setActiveFanAuthToken(context, "");
        AppTask task = AppTask.launch();
        shadowOf(task.waitFor(LogInSignInLandingActivity.class)).clickMenuItem(R.id.skip);
        task.waitFor(SkipActivity.class).findViewById(R.id.skipNoButtn).performClick();
        HomeTabActivity home = task.waitFor(HomeTabActivity.class);
        task.settleNetwork();
        // Compared with the signed-in list below, the anonymous bar lacks Rewards, Me and Inbox.
        List<String> anonymous = Arrays.asList("Home", "Schedule", "Fixtures", "Table", "Listen", "Shows", "More", "Club",
                "Match day", "Comet Park", "Resale", "Shop", "Welcome");
        assertEquals(anonymous, tabNames(home));

        // Signing in from the home page's reminder comes back to this screen, with the members' tabs.
        Views.tap(home.findViewById(R.id.signInButton));
        task.waitFor(LogInSignInLandingActivity.class).findViewById(R.id.logIn).performClick();
        SignInSelectionActivity selection = task.waitFor(SignInSelectionActivity.class);
        TestBackend.await(() -> selection.findViewById(R.id.signInEmailButton) != null);
        selection.findViewById(R.id.signInEmailButton).performClick();
        LoginActivity login = task.waitFor(LoginActivity.class);
        ((EditText) login.findViewById(R.id.signinEmail)).setText(email);
        ((EditText) login.findViewById(R.id.signinPassword)).setText("Secret123");
        shadowOf(login).clickMenuItem(R.id.signIn);
        // assertSame shows that sign-in returns to the very HomeTabActivity instance already open
        // rather than to a new one.
        assertSame(home, task.waitFor(HomeTabActivity.class));
        // The full list is asserted only after the Inbox alert dot shows; checking earlier could
        // run before the dot arrives.
        TestBackend.await(() -> tabNames(home).contains("Inbox*"));
        assertEquals(Arrays.asList("Home", "Schedule", "Fixtures", "Rewards", "Table", "Listen", "Shows", "More", "Club",
                "Match day", "Comet Park", "Me", "Resale", "Shop", "Inbox*", "Welcome"), tabNames(home));

        // Signed out, the next user starts with none of the member's tabs or alerts.
        task.tapInTab("Me", "Settings");
        // Logout from settings leads to the landing screen, and skipping again reaches the home
        // screen as an anonymous user.
        shadowOf(task.waitFor(SettingsActivity.class)).clickMenuItem(R.id.profileLogout);
        shadowOf(task.waitFor(LogInSignInLandingActivity.class)).clickMenuItem(R.id.skip);
        task.waitFor(SkipActivity.class).findViewById(R.id.skipNoButtn).performClick();
        assertEquals(anonymous, tabNames(task.waitFor(HomeTabActivity.class)));
        // No value is left in the live tab config after sign-out, so nothing of the member's
        // config reaches the next user.
        assertNull(TabConfigRefreshThread.getLiveConfig().getValue());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void backOnTheHomeTabAChangedPageIsOfferedByTapToRefresh() throws Exception {
        Context context = AppTask.returningUser();
        TestBackend.signUp(context);
        AppTask task = AppTask.launch();
        HomeTabActivity home = task.waitFor(HomeTabActivity.class);
        task.settleNetwork();
        View pages = home.findViewById(R.id.homeViewPager);
        assertNotNull(Views.find(pages, "Hello Ada!"));

        // The member's name changes at the backend while another tab is shown.
        Account renamed = AccountManager.getInstance().getAccount().clone();
        renamed.givenName = "Grace";
        // The name is changed through the account service directly, so the open Home page still
        // shows the old greeting until it reloads.
        RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitAccountService.class)
                .updateAccount(renamed.id, renamed).execute();
        // Leaving Home for Schedule and coming back is the step that lets the Home page notice the
        // change.
        Views.tap(Views.find(home.findViewById(R.id.homeTabBar), "Schedule"));
        task.settleNetwork();
        Views.tap(Views.find(home.findViewById(R.id.homeTabBar), "Home"));
        task.settleNetwork();

        View tapRefresh = shownTab(home).getView().findViewById(R.id.tapRefreshButton);
        // The refresh button is shown while the old greeting stays in place until the user taps
        // it.
        assertEquals(View.VISIBLE, tapRefresh.getVisibility());
        assertNotNull(Views.find(pages, "Hello Ada!"));
        tapRefresh.performClick();
        // await polls until the new greeting appears after the tap.
        TestBackend.await(() -> Views.find(pages, "Hello Grace!") != null);
    }

    /** The page the pager shows: the one fragment of the pager's pages the user sees. */
    @SuppressWarnings("deprecation")
    public static Fragment shownTab(HomeTabActivity home) {
        // Every fragment of the activity's manager is scanned; a page is recognised by carrying
        // PAGE_CONFIG_TYPE, getUserVisibleHint (deprecated, hence the suppression) picks the
        // visible one, and the first match is returned.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null && fragment.getArguments().containsKey(HomeTabActivity.PAGE_CONFIG_TYPE)
                    && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        // Failing with an AssertionError names the problem at once instead of letting a later call
        // fail on a missing fragment.
        throw new AssertionError("no tab shown");
    }
}
