/*
 * Wraps the schedule in an inner container holding a NewEventScheduleFragment for all events. When
 * favorites are enabled, it adds a hidden favorites schedule that a spinner switches in. Settings
 * arrive as arguments under the activity's keys, are parsed in parseArguments, and are passed on
 * when onCreateView builds the children. Calls from the activity are forwarded to the visible
 * child, checking the events child first. A favorite change that finds no visible child is held
 * and replayed at the end of the next onCreateView.
 */
package elreno.module.event;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.melrera.elreno.core.R;

import elreno.ElrenoConfig;
import elreno.module.BaseModuleFragment;

public class ScheduleWrapperPickerFragment extends BaseModuleFragment {

    private static final String NORMAL_SCHEDULE_FRAGMENT_TAG = "ScheduleFrag";
    private static final String FAV_SCHEDULE_FRAGMENT_TAG = "FavesFrag";

    /**
     * Boolean result extra that the activity checks before telling the visible child to skip its
     * next reload.
     */
    public static final String KEY_SKIP_LOAD = "skipNextLoad";

    private NewEventScheduleFragment mEventsFragment;
    private NewEventScheduleFragment mFavoritesFragment;

    private String mOrgId;
    private String mDivisId;
    private String mConfId;
    private String mLeagueId;
    private String mGender;
    private String mTeamLevel;
    private String mFeaturedMode;
    private boolean mFavoritesEnabled;

    /**
     * Pending favorite change as event id and new state, kept for when no child was visible to
     * take it.
     */
    private Pair<String, Boolean> mEventFavoriteUpdated = null;

    public static ScheduleWrapperPickerFragment newInstance(String orgId,
                                                            String divisionId,
                                                            String leagueId,
                                                            String conferenceId,
                                                            String gender,
                                                            String teamLevel,
                                                            boolean favoritesEnabled,
                                                            String featuredMode) {
        ScheduleWrapperPickerFragment fragment = new ScheduleWrapperPickerFragment();
        Bundle args = new Bundle();
        args.putString(NewScheduleActivity.ORG_ID_KEY, orgId);
        args.putString(NewScheduleActivity.DIVISION_ID_KEY, divisionId);
        args.putString(NewScheduleActivity.CONF_ID_KEY, conferenceId);
        args.putString(NewScheduleActivity.LEAGUE_ID_KEY, leagueId);
        args.putString(NewScheduleActivity.GENDER_KEY, gender);
        args.putString(NewScheduleActivity.TEAM_LEVEL_KEY, teamLevel);
        // The flag is stored as a string so it reads back the same way as a string extra from a
        // deep link; parseArguments parses it again.
        args.putString(NewScheduleActivity.FAVORITES_KEY, String.valueOf(favoritesEnabled));
        args.putString(NewScheduleActivity.FEATURED_MODE_KEY, featuredMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);

        // Nothing is read unless the organization id key is present, which leaves the defaults in
        // place.
        if (arguments != null && arguments.containsKey(NewScheduleActivity.ORG_ID_KEY)) {
            mOrgId = arguments.getString(NewScheduleActivity.ORG_ID_KEY);
            mDivisId = arguments.getString(NewScheduleActivity.DIVISION_ID_KEY);
            mConfId = arguments.getString(NewScheduleActivity.CONF_ID_KEY);
            mLeagueId = arguments.getString(NewScheduleActivity.LEAGUE_ID_KEY);
            mGender = arguments.getString(NewScheduleActivity.GENDER_KEY);
            mTeamLevel = arguments.getString(NewScheduleActivity.TEAM_LEVEL_KEY);

            String enableStr = arguments.getString(NewScheduleActivity.FAVORITES_KEY);

            // A missing or empty string leaves favorites off. Otherwise parseBoolean gives true
            // only for "true", ignoring case, so "TRUE" is on and "yes" is off.
            if (!TextUtils.isEmpty(enableStr)) {
                mFavoritesEnabled = Boolean.parseBoolean(enableStr);
            }

            mFeaturedMode = arguments.getString(NewScheduleActivity.FEATURED_MODE_KEY);
        }
    }

    public void calendarPermissionAdded() {
        // The events child is checked first; the favorites child is reached only when the events
        // child is not visible.
        if (mEventsFragment.isVisible()) {
            mEventsFragment.calendarPermissionAdded();
        } else if (mFavoritesFragment.isVisible()) {
            mFavoritesFragment.calendarPermissionAdded();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With favorites enabled, the spinner sets both children's hints itself. The parent's hint
        // is passed down only when there is no favorites child.
        if (mEventsFragment != null && mFavoritesFragment == null) {
            mEventsFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.event_schedule_fragment, container, false);

        // A new events child is made each time the view is created and replaces whatever is in the
        // inner container, under its tag.
        mEventsFragment = NewEventScheduleFragment.newInstance(
                mOrgId,
                mDivisId,
                mLeagueId,
                mConfId,
                mGender,
                mTeamLevel,
                mFavoritesEnabled,
                mFeaturedMode
        );

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.internalFragmentContainer, mEventsFragment, NORMAL_SCHEDULE_FRAGMENT_TAG);
        ft.commit();

        if (mFavoritesEnabled) {
            View schedulePickerContainer = contentView.findViewById(R.id.schedulePickerContainer);
            schedulePickerContainer.setVisibility(View.VISIBLE);

            Spinner picker = (Spinner) contentView.findViewById(R.id.schedulePicker);

            // The favorites child is added to the same container and hidden at once, so both
            // children stay alive and the spinner only toggles which one is shown.
            mFavoritesFragment = FavoriteEventsScheduleFragment.newInstance(
                    mOrgId,
                    mFavoritesEnabled
            );

            ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.internalFragmentContainer, mFavoritesFragment, FAV_SCHEDULE_FRAGMENT_TAG);
            ft.hide(mFavoritesFragment);
            ft.commit();

            final ScheduleTypePickerAdapter adapter = new ScheduleTypePickerAdapter(getActivity(), android.R.layout.simple_list_item_1, R.array.schedule_types);
            picker.setAdapter(adapter);

            picker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 shows all events and any other position shows favorites. The
                    // selection is also recorded so the drop-down can highlight it.
                    adapter.setSelected(position);
                    if (position == 0) {
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.hide(mFavoritesFragment);
                        ft.show(mEventsFragment);
                        ft.commit();
                        mEventsFragment.setUserVisibleHint(true);
                        mFavoritesFragment.setUserVisibleHint(false);
                    } else {
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.hide(mEventsFragment);
                        ft.show(mFavoritesFragment);
                        ft.commit();
                        mEventsFragment.setUserVisibleHint(false);
                        mFavoritesFragment.setUserVisibleHint(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Not used
                }
            });
        }

        if (mEventFavoriteUpdated != null) {
            String eventId = mEventFavoriteUpdated.first;
            boolean favorited = mEventFavoriteUpdated.second;
            // Cleared before replaying so that, if still no child is visible,
            // updateFavoritedForEvent stores the change again instead of losing it.
            mEventFavoriteUpdated = null;
            updateFavoritedForEvent(eventId, favorited);
        }

        return contentView;
    }

    public void skipNextReload() {
        // Only a visible child is told; if neither child is visible, the request has no effect.
        if (mEventsFragment != null && mEventsFragment.isVisible()) {
            mEventsFragment.skipNextReload();
        } else if (mFavoritesFragment != null && mFavoritesFragment.isVisible()) {
            mFavoritesFragment.skipNextReload();
        }
    }

    public void updateFavoritedForEvent(String eventId, boolean favorited) {
        if (mEventsFragment != null && mEventsFragment.isVisible()) {
            mEventsFragment.updateFavoritedForEvent(eventId, favorited);
        } else if (mFavoritesFragment != null && mFavoritesFragment.isVisible()) {
            mFavoritesFragment.updateFavoritedForEvent(eventId, favorited);
        } else {
            // Only the latest change is kept; an earlier pending one is overwritten.
            mEventFavoriteUpdated = Pair.create(eventId, favorited);
        }
    }

    private class ScheduleTypePickerAdapter extends ArrayAdapter<String> {

        private int mSelected;
        /**
         * Color.WHITE is the int -1, the same value getDropDownView treats as not yet recorded, so
         * the field starts unrecorded.
         */
        private int mDefaultTextColor = Color.WHITE;

        public ScheduleTypePickerAdapter(Context context, int resource, int stringArrayResource) {
            super(context, resource, context.getResources().getStringArray(stringArrayResource));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner shows its label in white, centered, with no compound drawables.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawables(null, null, null, null);
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows use the same layout as the closed view, through getView. Rows are
            // reused, so each one's color is set again on every call.
            TextView view = (TextView) super.getView(position, convertView, parent);
            if (position == mSelected) {
                // The first time the selected row is drawn, its current color is recorded as the
                // default. Until then, unselected rows keep whatever color they already have;
                // afterward they are reset to it. The selected row always takes the call-to-action
                // color.
                if (mDefaultTextColor == -1) {
                    mDefaultTextColor = view.getCurrentTextColor();
                }
                view.setTextColor(ElrenoConfig.callToActionColor(getContext()));
            } else if (mDefaultTextColor != -1) {
                view.setTextColor(mDefaultTextColor);
            }
            return view;
        }

        public void setSelected(int position) {
            mSelected = position;
        }
    }
}
