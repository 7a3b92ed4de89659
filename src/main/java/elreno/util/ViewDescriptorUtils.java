package elreno.util;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.ButtonDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.EventDateWrapper;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigationType;
import com.melrera.elreno.fan360.config.viewDescriptor.SponsorDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.VersusMetadata;
import com.melrera.elreno.fan360.config.viewDescriptor.VersusViewDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewType;

import elreno.view.BannerCommRowView;
import elreno.view.EpisodeView;
import elreno.view.InfoCommRowView;
import elreno.view.LoyaltyCardRowView;
import elreno.view.NonStatEventCardRowView;
import elreno.view.PollCommRowView;
import elreno.view.RadioCardRowView;
import elreno.view.StatEventCardRowView;
import elreno.view.SurveyCommRowView;
import elreno.view.actionablescoreboard.ActionableScoreboardView;
import elreno.view.described.AdvertisementView;
import elreno.view.described.ButtonBar;
import elreno.view.described.ButtonList;
import elreno.view.described.DescribedView;
import elreno.view.described.FollowErrorView;
import elreno.view.described.MultiFeaturedStatVersusView;
import elreno.view.described.MyTeamsView;
import elreno.view.described.SignInReminder;
import elreno.view.described.SimpleDataRowView;
import elreno.view.described.SoccerBoxScoreView;
import elreno.view.described.loyalty.CheckInStatsView;
import elreno.view.described.loyalty.SkiDataLoyaltyView;
import elreno.view.featuredshows.FeaturedShowsView;
import elreno.view.listeners.ViewViewportStateChangedListener;
import elreno.view.listeners.ViewViewportWatcher;
import elreno.view.listeners.impl.DefaultViewViewportWatcherImpl;
import elreno.view.sponsor.SponsorRibbonView;

/**
 * Builds the views of server-described pages and the glue they share: navigation from
 * descriptors, viewport tracking and date texts.
 */
public final class ViewDescriptorUtils {

    private ViewDescriptorUtils() {
    }

    /**
     * A new view for a type of descriptor, or null for a type no view shows.
     */
    public static DescribedView generateDescribedViewForType(Context context, ViewType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case IMAGE_WIDGET:
                return new AdvertisementView(context);
            case BUTTON_BAR:
                return new ButtonBar(context);
            case BUTTON_LIST:
                return new ButtonList(context);
            case SIMPLE_DATA_ROW:
                return new SimpleDataRowView(context);
            case SIGN_IN_REMINDER:
                return new SignInReminder(context);
            case MY_TEAMS:
                return new MyTeamsView(context);
            case CHECK_IN_STATS:
                return new CheckInStatsView(context);
            case SKIDATA_LOYALTY:
                return new SkiDataLoyaltyView(context);
            case LOYALTY_CARD:
                return new LoyaltyCardRowView(context);
            case INFO_COMM_ROW:
                return new InfoCommRowView(context);
            case POLL_COMM_ROW:
                return new PollCommRowView(context);
            case SURVEY_COMM_ROW:
                return new SurveyCommRowView(context);
            case BANNER_COMM_ROW:
                return new BannerCommRowView(context);
            case STAT_EVENT_CARD:
                return new StatEventCardRowView(context);
            case NONSTAT_EVENT_CARD:
                return new NonStatEventCardRowView(context);
            case VERSUS:
                return new MultiFeaturedStatVersusView(context);
            case SOCCER_BOX_SCORE:
                return new SoccerBoxScoreView(context);
            case FOLLOW_ERROR:
                return new FollowErrorView(context);
            case EPISODE:
                return new EpisodeView(context);
            case RADIO:
                return new RadioCardRowView(context);
            case FEATURED_SHOWS:
                return new FeaturedShowsView(context);
            case ACTIONABLE_SCOREBOARD:
                return new ActionableScoreboardView(context);
            default:
                return null;
        }
    }

    /**
     * A new view for the descriptor's type, not yet bound: the caller passes the descriptor to
     * init. Null when the descriptor has no type or no view shows its type.
     */
    public static DescribedView generateDescribedViewForDescriptor(Context context, ViewDescriptor descriptor) {
        if (descriptor == null) {
            return null;
        }
        return generateDescribedViewForType(context, descriptor.type);
    }

    /**
     * A target the app can open itself. APP_DRIVEN targets are handled by their own screens.
     */
    public static boolean isValidNavigation(NavigableDescriptor descriptor) {
        return descriptor != null
                && descriptor.navigationType != null
                && descriptor.navigationType != NavigationType.APP_DRIVEN
                && !TextUtils.isEmpty(descriptor.navigationValue);
    }

    /**
     * A button with a label and a target the app can open.
     */
    public static boolean isValidButton(ButtonDescriptor button) {
        if (!isValidNavigation(button) || button.name == null) {
            return false;
        }
        for (String label : button.name.values()) {
            if (!TextUtils.isEmpty(label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A click listener that sends the target's analytics event and opens it, or null when the
     * target is not valid navigation.
     */
    public static View.OnClickListener generateNavigation(Context context, NavigableDescriptor descriptor) {
        if (!isValidNavigation(descriptor)) {
            return null;
        }
        return v -> {
            ElrenoNavigator.handleGA(context, descriptor);
            ElrenoNavigator.navigateInternally(context, ElrenoNavigator.generateIntent(context, descriptor));
        };
    }

    /**
     * A sponsor ribbon showing the sponsor, tracked for the viewport so its view is reported.
     */
    public static View generateSponsorRibbon(Context context, SponsorDescriptor sponsor) {
        SponsorRibbonView ribbon = new SponsorRibbonView(context);
        ribbon.update(sponsor);
        setupViewForVisibilityListening(ribbon);
        return ribbon;
    }

    /**
     * Lets a view that listens for the viewport hear about it: the view is tagged with a watcher
     * (read by ViewViewportScrollListener on each scroll), and the watcher also follows the view
     * attaching to and detaching from the window. Views that do not listen, and views already set
     * up, are left as they are.
     */
    public static void setupViewForVisibilityListening(View view) {
        if (!(view instanceof ViewViewportStateChangedListener)
                || view.getTag(R.id.visibility_changed_listener) instanceof ViewViewportWatcher) {
            return;
        }
        final DefaultViewViewportWatcherImpl watcher =
                new DefaultViewViewportWatcherImpl(view, (ViewViewportStateChangedListener) view);
        view.setTag(R.id.visibility_changed_listener, watcher);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                watcher.onAttachedToWindow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                watcher.onDetachedFromWindow();
            }
        });
        if (view.isAttachedToWindow()) {
            watcher.onAttachedToWindow();
        }
    }

    /**
     * Whether some part of the view is on screen.
     */
    public static boolean isViewVisible(View view) {
        if (view == null || !view.isShown()) {
            return false;
        }
        Rect visible = new Rect();
        return view.getGlobalVisibleRect(visible) && visible.width() > 0 && visible.height() > 0;
    }

    /**
     * The text of a date wrapper in its format: a date, a time (event_tba while unannounced), or
     * both. Null for a null wrapper or one without any start.
     */
    public static String generateDateTimeStringFromWrapper(Context context, EventDateWrapper wrapper) {
        if (wrapper == null) {
            return null;
        }
        if (wrapper.format == EventDateWrapper.Format.TIME) {
            return NewEventUtil.getEventMediumTimeString(context, wrapper.startDateTime);
        }
        if (wrapper.format == EventDateWrapper.Format.DATE) {
            return NewEventUtil.getEventShortDateString(context, wrapper.startDateTime, wrapper.endDateTime,
                    wrapper.startDate, wrapper.multiDay);
        }
        return NewEventUtil.getEventMediumDateTimeString(context, wrapper.startDateTime, wrapper.endDateTime,
                wrapper.startDate, wrapper.multiDay);
    }

    /**
     * The versus view of the two teams of a game.
     */
    public static VersusViewDescriptor createVersusFromMetadata(VersusMetadata metadata) {
        VersusViewDescriptor versus = new VersusViewDescriptor();
        versus.type = ViewType.VERSUS;
        versus.upperTeam = metadata.upperTeam;
        versus.lowerTeam = metadata.lowerTeam;
        return versus;
    }
}
