package elreno.module.event;

import android.os.Bundle;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.PagingDirection;

import java.util.HashMap;

/**
 * The schedule limited to the signed-in fan's favorite events. Pages are asked for with the
 * favorites filter on; an empty list is a normal state here, not an error.
 */
public class FavoriteEventsScheduleFragment extends NewEventScheduleFragment {

    /**
     * favoritesEnabled is the refresh-on-view flag, as for the full schedule next to it.
     */
    public static FavoriteEventsScheduleFragment newInstance(String orgId, boolean favoritesEnabled) {
        FavoriteEventsScheduleFragment fragment = new FavoriteEventsScheduleFragment();
        Bundle args = new Bundle();

        args.putString(NewScheduleActivity.ORG_ID_KEY, orgId);
        args.putBoolean(REFRESH_VIEW_KEY, favoritesEnabled);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected HashMap<String, String> generateFirstPageQueryParams() {
        HashMap<String, String> eventParams = super.generateFirstPageQueryParams();
        eventParams.put(NewScheduleActivity.FAVORITES_KEY, Boolean.TRUE.toString());
        return eventParams;
    }

    @Override
    protected HashMap<String, String> generatePageQueryParameters(PagingDirection direction, String startEventKey) {
        HashMap<String, String> eventParams = super.generatePageQueryParameters(direction, startEventKey);
        eventParams.put(NewScheduleActivity.FAVORITES_KEY, Boolean.TRUE.toString());
        return eventParams;
    }

    @Override
    public int getNoDataString() {
        return R.string.events_no_favorites;
    }

    @Override
    public int getNoDataDrawable() {
        return R.drawable.no_events_white;
    }
}
