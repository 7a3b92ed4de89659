/*
 * Hosts a schedule screen. It reads organization, conference, division, league, gender, team
 * level, featured-mode and favorites settings from the launch extras. In onPostCreate it builds a
 * ScheduleWrapperPickerFragment from those fields, so any extra parseExtras did not read reaches
 * the fragment as null or false. It relays calendar permission grants to that fragment, along with
 * skip-reload and favorite-change results from activities it started.
 */
package elreno.module.event;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.DescriptorMetadataType;

import elreno.module.ElrenoActivity;
import elreno.util.PermissionsUtil;

public class NewScheduleActivity extends ElrenoActivity {
    private ScheduleWrapperPickerFragment mScheduleFragment;
    /**
     * Bundle keys are the deep-link argument names, so the same keys serve both deep-link extras
     * and the fragment's arguments.
     */
    public static final String ORG_ID_KEY = DescriptorMetadataType.ORG_ID.getDeepLinkArgName();
    public static final String CONF_ID_KEY = DescriptorMetadataType.CONFERENCE_ID.getDeepLinkArgName();
    public static final String DIVISION_ID_KEY = DescriptorMetadataType.DIVISION_ID.getDeepLinkArgName();
    public static final String LEAGUE_ID_KEY = DescriptorMetadataType.LEAGUE_ID.getDeepLinkArgName();
    public static final String GENDER_KEY = DescriptorMetadataType.GENDER.getDeepLinkArgName();
    public static final String TEAM_LEVEL_KEY = DescriptorMetadataType.TEAM_LEVEL.getDeepLinkArgName();
    public static final String FAVORITES_KEY = DescriptorMetadataType.FAVORITES_ENABLED.getDeepLinkArgName();
    public static final String FEATURED_MODE_KEY = DescriptorMetadataType.FEATURED_MODE.getDeepLinkArgName();

    private String mOrgId;
    private String mConfId;
    private String mDivisId;
    private String mLeagueId;
    private String mGender;
    private String mTeamLevel;
    private String mFeaturedMode;
    private boolean mFavoritesEnabled;

    @Override
    public String getGAScreenName() {
        return getString(R.string.ga_screen_schedule);
    }

    @Override
    public int getContentResourceID() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);

        // Every field is read only when the organization id is present; otherwise the strings stay
        // null and favorites stay off.
        if (extras != null && extras.containsKey(ORG_ID_KEY)) {
            mOrgId = extras.getString(ORG_ID_KEY);
            mDivisId = extras.getString(DIVISION_ID_KEY);
            mConfId = extras.getString(CONF_ID_KEY);
            mLeagueId = extras.getString(LEAGUE_ID_KEY);
            mGender = extras.getString(GENDER_KEY);
            mTeamLevel = extras.getString(TEAM_LEVEL_KEY);

            // A boolean extra is taken as is. When the extra was stored as a string, getBoolean
            // falls back to the default, which parses that string: "true" gives true, and a
            // missing or other value gives false.
            mFavoritesEnabled = extras.getBoolean(FAVORITES_KEY, Boolean.valueOf(extras.getString(FAVORITES_KEY)));
            mFeaturedMode = extras.getString(FEATURED_MODE_KEY);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Each call replaces whatever sits in fragmentContainer with a new fragment built from the
        // parsed fields.
        mScheduleFragment = ScheduleWrapperPickerFragment.newInstance(mOrgId, mDivisId, mLeagueId, mConfId, mGender,
                mTeamLevel, mFavoritesEnabled, mFeaturedMode);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragmentContainer, mScheduleFragment);
        ft.commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.events_schedule_title);
        }

        withScrollModeEnterAlways();
    }

    private void withScrollModeEnterAlways() {
        if (getToolbar() != null) {
            // The cast requires the toolbar to sit directly in an AppBarLayout. SCROLL with
            // ENTER_ALWAYS lets the toolbar scroll away and return on any upward scroll.
            AppBarLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) getToolbar().getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Calendar permission request code
        if (requestCode == PermissionsUtil.CALENDAR_REQUEST_CODE) {
            // Only the calendar request is handled here, and super is not called for it. The
            // fragment is told only when the check reports the permission as granted.
            if (PermissionsUtil.checkCalendarPermissionsAndShowError(this, false)) {
                this.mScheduleFragment.calendarPermissionAdded();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results count only with RESULT_OK. The skip flag and the favorite change are checked
        // separately, so both can apply to one result.
        if (resultCode == RESULT_OK) {
            if (data != null && data.hasExtra(ScheduleWrapperPickerFragment.KEY_SKIP_LOAD) &&
                    data.getBooleanExtra(ScheduleWrapperPickerFragment.KEY_SKIP_LOAD, false)) {
                mScheduleFragment.skipNextReload();
            }

            if (data != null && data.hasExtra(FAVORITES_KEY)) {
                boolean favorited = data.getBooleanExtra(FAVORITES_KEY, false);
                // Here FAVORITES_KEY carries the event's new favorite state rather than the
                // feature switch, paired with the eventId extra.
                String eventId = data.getStringExtra("eventId");

                mScheduleFragment.updateFavoritedForEvent(eventId, favorited);
            }
        }
    }
}
