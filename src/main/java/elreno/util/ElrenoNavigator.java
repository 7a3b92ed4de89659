package elreno.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melrera.elreno.fan360.config.viewDescriptor.GoogleAnalyticsDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigationType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import elreno.ElrenoConfig;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.audio.RadioBroadcastReceiver;
import elreno.module.main.ElrenoLogger;

/**
 * Turns deep links and server navigation descriptors into intents of this app.
 * <p/>
 * Links in the base scheme (DEEP_LINK_SCHEMA) enter through the start-up screen, which signs the
 * user in first. Inside the app the same links use the authenticated scheme
 * (INTERNAL_DEEP_LINK_SCHEMA), whose host names the screen: {@code <scheme>://<host>?<arguments>}.
 * The query parameters become the screen's extras (ElrenoActivity.parseExtras).
 */
public final class ElrenoNavigator {
    /**
     * Boolean extra telling ElrenoActivity the screen was opened from inside the app, so up
     * navigation does not rebuild the parent stack.
     */
    private static final String CAME_FROM_APP = "cameFromApp";

    private static final String HOME_HOST = "home";

    /**
     * Screens by deep-link host (lower case) of the authenticated scheme. Classes are named rather
     * than referenced so the navigator builds without every screen. A host missing here is left to
     * the intent filters of this package.
     */
    private static final Map<String, String> ROUTES = new HashMap<>();

    static {
        ROUTES.put(HOME_HOST, "elreno.module.main.HomeTabActivity");
        ROUTES.put("webview", "elreno.module.main.FullWebViewActivity");
        ROUTES.put("webviewwithbutton", "elreno.module.main.WebViewWithButtonActivity");
        ROUTES.put("settings", "elreno.module.profile.SettingsActivity");
        ROUTES.put("profile", "elreno.module.profile.ProfileActivity");
        ROUTES.put("profileimage", "elreno.view.described.ProfileImagePickerActivity");
        ROUTES.put("eventdetail", "elreno.module.event.NewEventDetailActivity");
        ROUTES.put("schedule", "elreno.module.event.NewScheduleActivity");
        ROUTES.put("filteredschedule", "elreno.module.filteredschedule.FilteredScheduleActivity");
        ROUTES.put("checkin", "elreno.module.checkin.CheckInActivity");
        ROUTES.put("fancam", "elreno.module.fancam.FancamActivity");
        ROUTES.put("lightup", "elreno.module.lightUp.LightUpActivity");
        ROUTES.put("flash", "elreno.module.lightUp.LightUpActivity");
        ROUTES.put("story", "elreno.module.media.StoryLoaderActivity");
        ROUTES.put("video", "elreno.module.media.VideoLoaderActivity");
        ROUTES.put("loyaltyscan", "elreno.module.loyalty.LoyaltyCardScanActivity");
        ROUTES.put("ticketrequest", "elreno.module.dimension.ticket.TicketRequestActivity");
        ROUTES.put("tickets", "elreno.module.tm.PresenceSdkHostActivity");
        ROUTES.put("ticketevents", "elreno.module.tm.TicketmasterEventsActivity");
        ROUTES.put("poll", "elreno.module.dimension.view.PollExpandedActivity");
        ROUTES.put("screenprompt", "elreno.described.ScreenPromptActivity");
        ROUTES.put("seatupgrade", "elreno.module.seatupgrade.SeatUpgradeWebViewActivity");
        ROUTES.put("favorites", "elreno.module.favorites.RelatedOrgFavoriteActivity");
        ROUTES.put("venuemap", "elreno.module.venue.googlemaps.GoogleMapsCategoriesActivity");
        // GoogleMapsCategoriesActivity opens the point list straight away for this host.
        ROUTES.put("poilist", "elreno.module.venue.googlemaps.GoogleMapsCategoriesActivity");
    }

    private ElrenoNavigator() {
    }

    /**
     * The home screen, as a link of the authenticated scheme so it can also travel as a deep link
     * (push notifications without their own link open it).
     */
    public static Intent getHomeIntent(Context context) {
        Uri homeLink = new Uri.Builder()
                .scheme(ElrenoConfig.getAuthenticatedDeepLinkScheme())
                .authority(HOME_HOST)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, homeLink);
        intent.putExtra(CAME_FROM_APP, true);
        return updateIntentTargetToCurrentApp(context, intent);
    }

    /**
     * The intent for a server navigation target: EXTERNAL_URL opens the web address outside the
     * app, PLAY_EPISODE gives the local broadcast that opens the audio player (start it with
     * navigateInternally), INTERNAL_URL follows the deep link inside the app. APP_DRIVEN targets
     * are handled by their screens and are not valid navigation.
     */
    public static Intent generateIntent(Context context, NavigableDescriptor descriptor) {
        if (descriptor.navigationType == NavigationType.EXTERNAL_URL) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(descriptor.navigationValue));
        }
        if (descriptor.navigationType == NavigationType.PLAY_EPISODE) {
            return RadioBroadcastReceiver.buildShowPlayerIntent(Uri.parse(descriptor.navigationValue));
        }
        return generateInternalNavigationIntent(context, descriptor.navigationValue);
    }

    /**
     * As generateIntent, with a base-scheme link moved to the authenticated scheme.
     */
    public static Intent generateAuthenticatedIntent(Context context, NavigableDescriptor descriptor) {
        return getAuthenticatedIntent(context, generateIntent(context, descriptor));
    }

    /**
     * A copy of the intent whose base-scheme link is moved to the authenticated scheme, targeted at
     * this app.
     */
    public static Intent getAuthenticatedIntent(Context context, Intent intent) {
        Intent authenticatedIntent = new Intent(intent);
        Uri data = intent.getData();
        if (data != null && isScheme(data, ElrenoConfig.getBaseDeepLinkScheme())) {
            authenticatedIntent.setData(toAuthenticatedScheme(data));
        }
        return updateIntentTargetToCurrentApp(context, authenticatedIntent);
    }

    /**
     * Makes the intent resolve in this app: an explicit target keeps its class in this package, a
     * link of the app's schemes goes to the screen routed for its host or to this package's intent
     * filters. Links of other schemes (web pages) are left alone. The intent itself is changed and
     * returned.
     */
    public static Intent updateIntentTargetToCurrentApp(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        Uri data = intent.getData();
        if (component != null) {
            intent.setComponent(new ComponentName(context.getPackageName(), component.getClassName()));
        } else if (data != null && isAppScheme(data)) {
            String screen = null;
            if (isScheme(data, ElrenoConfig.getAuthenticatedDeepLinkScheme()) && data.getHost() != null) {
                screen = ROUTES.get(data.getHost().toLowerCase(Locale.US));
            }
            if (screen != null) {
                intent.setClassName(context, screen);
            } else {
                intent.setPackage(context.getPackageName());
            }
        }
        return intent;
    }

    /**
     * The VIEW intent for a link followed inside the app. The app is already signed in (or
     * skipped), so a base-scheme link goes straight to its screen in the authenticated scheme. An
     * empty link opens the home screen.
     */
    public static Intent generateInternalNavigationIntent(Context context, String deepLink) {
        if (TextUtils.isEmpty(deepLink)) {
            return getHomeIntent(context);
        }
        Uri uri = Uri.parse(deepLink);
        if (isScheme(uri, ElrenoConfig.getBaseDeepLinkScheme())) {
            uri = toAuthenticatedScheme(uri);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (isAppScheme(uri)) {
            intent.putExtra(CAME_FROM_APP, true);
            updateIntentTargetToCurrentApp(context, intent);
        }
        return intent;
    }

    /**
     * Starts an intent from generateIntent or generateInternalNavigationIntent. The player
     * broadcast goes to the screen on display; a link nothing handles shows an error.
     */
    public static void navigateInternally(Context context, Intent intent) {
        if (RadioBroadcastReceiver.ACTION_SHOW_PLAYER.equals(intent.getAction())) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ElrenoLogger.showGenericError(context, e);
        }
    }

    /**
     * Whether the intent was made by this app's own navigation, not by a link from outside (the
     * start-up screen passes those on without this extra).
     */
    public static boolean cameFromApp(Intent intent) {
        return intent.getBooleanExtra(CAME_FROM_APP, false);
    }

    /**
     * Logs the analytics event attached to a navigation target, if it has one.
     */
    public static void handleGA(Context context, NavigableDescriptor descriptor) {
        GoogleAnalyticsDescriptor ga = descriptor.ga;
        if (ga != null) {
            FirebaseAnalyticsManager.getInstance(context).sendGAEvent(ga.title, ga.category, ga.action);
        }
    }

    private static boolean isAppScheme(Uri uri) {
        return isScheme(uri, ElrenoConfig.getAuthenticatedDeepLinkScheme())
                || isScheme(uri, ElrenoConfig.getBaseDeepLinkScheme());
    }

    private static boolean isScheme(Uri uri, String scheme) {
        return uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(scheme);
    }

    private static Uri toAuthenticatedScheme(Uri uri) {
        return uri.buildUpon().scheme(ElrenoConfig.getAuthenticatedDeepLinkScheme()).build();
    }
}
