/*
 * Maps a tab config type code to the canonical class name of the fragment that shows that tab.
 * Three choices are conditional: the filterable schedule depends on the OS level, the brand page
 * on the multisport config flag, and the seatgeek wrapper on a run-time class lookup.
 */
package elreno.util;

import com.melrera.elreno.fan360.config.TabConfigTypeCode;

import elreno.OS;
import elreno.ElrenoConfig;
import elreno.module.BaseViewPageFragment;
import elreno.module.alerts.NotificationRecyclerFragment;
import elreno.module.brand.MultisportBrandPageFragment;
import elreno.module.event.EventDayFragment;
import elreno.module.event.ScheduleWrapperPickerFragment;
import elreno.module.filteredschedule.FilteredScheduleFragment;
import elreno.module.filteredschedule.FilteredScheduleFragmentV26;
import elreno.module.main.FullWebViewFragment;
import elreno.module.main.SeatgeekWebViewFragment;
import elreno.module.main.SplashViewFragment;
import elreno.module.profile.NewProfileFragment;
import elreno.module.venue.NewVenueInfoFragment;

public class TabUtil {

    /**
     * Resolved with Class.forName at run time, so nothing here refers to that class directly.
     */
    private final static String SEATGEEK_FRAGMENT_NAME = "elreno.module.seatgeek.ElrenoSeatgeekFragmentWrapper";

    public static String getFragmentForTabType(TabConfigTypeCode typeCode) {
        Class clazz = null;

        switch (typeCode) {
            case FILTERABLE_SCHEDULE: {
                // When OS.hasOreoLevel26() is true the V26 schedule fragment is chosen, otherwise
                // the older one.
                if (OS.hasOreoLevel26()) {
                    clazz = FilteredScheduleFragmentV26.class;
                } else {
                    clazz = FilteredScheduleFragment.class;
                }
                break;
            }
            // These six codes all share the generic page fragment.
            case HOME:
            case LOYALTY:
            case GENERIC_PAGE_1:
            case GENERIC_PAGE_2:
            case GENERIC_PAGE_3:
            case GENERIC_PAGE_4:
                clazz = BaseViewPageFragment.class;
                break;
            case SCHEDULE:
                clazz = ScheduleWrapperPickerFragment.class;
                break;
            case ELRENO_BRAND_PAGE:
                // The multisport flag selects the multisport brand page; without it the brand tab
                // uses the generic page fragment.
                clazz = ElrenoConfig.hasMultisport() ? MultisportBrandPageFragment.class : BaseViewPageFragment.class;
                break;
            case ELRENO_EVENT_DAY:
                clazz = EventDayFragment.class;
                break;
            case VENUE_PAGE:
                clazz = NewVenueInfoFragment.class;
                break;
            case PROFILE:
                clazz = NewProfileFragment.class;
                break;
            case SEATGEEK:
                try {
                    clazz = Class.forName(SEATGEEK_FRAGMENT_NAME);
                } catch (ClassNotFoundException e) {
                    // If the wrapper class is not on the classpath, the method returns null
                    // instead of a name.
                    return null;
                }
                break;
            case SEATGEEK_WEBVIEW:
                clazz = SeatgeekWebViewFragment.class;
                break;
            case WEBVIEW:
                clazz = FullWebViewFragment.class;
                break;
            case NOTIFICATIONS:
                clazz = NotificationRecyclerFragment.class;
                break;
            case SPLASH:
                clazz = SplashViewFragment.class;
                break;
        }

        return clazz.getCanonicalName();
    }

}
