package elreno.module.venue;

import android.os.Bundle;

import com.melrera.elreno.fan360.config.TabConfigTypeCode;

import elreno.module.BaseViewPageFragment;
import elreno.module.main.HomeTabActivity;

/**
 * The venue tab: the server's VENUE_PAGE page, whose rows link on to the venue map.
 */
public class NewVenueInfoFragment extends BaseViewPageFragment {

    /**
     * The page type defaults to VENUE_PAGE when the tab's arguments don't name one.
     */
    @Override
    public void parseArguments(Bundle args) {
        Bundle arguments = args != null ? args : new Bundle();
        if (!arguments.containsKey(HomeTabActivity.PAGE_CONFIG_TYPE)) {
            arguments.putString(HomeTabActivity.PAGE_CONFIG_TYPE, TabConfigTypeCode.VENUE_PAGE.toString());
        }
        super.parseArguments(arguments);
    }
}
