/*
 * Shows the venue's KML categories and skips past them when only one category exists or a category
 * name was restored. onCreate checks the fine-location permission and starts location lookup if it
 * is granted, or asks for it otherwise, then installs the categories fragment in the container.
 * When KML data is ready, kmlDataInitialized sets the title and hands the category list to the
 * fragment. Both that callback and the location-finished listener call
 * checkSingleCategoryPointListActivity. It redirects only after location has finished and while
 * the activity is not paused, so both the KML data and the location must be in place before the
 * next screen opens.
 */
package elreno.module.venue.googlemaps;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.util.Strings;
import com.google.maps.android.kml.KmlContainer;
import com.melrera.elreno.core.R;

import elreno.domain.ElrenoGACategory;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.manager.VenueKmlManager;
import elreno.util.PermissionsUtil;

public class GoogleMapsCategoriesActivity extends VenueKmlActivity {

    /**
     * Deep-link authority, compared ignoring case, that forces the point list instead of the map
     * even when the KML default view is "map".
     */
    private static final String POI_LIST_DEEPLINK = "poiList";

    /**
     * Bundle key for a preselected category name; a non-blank value makes the activity skip the
     * category list even when there are several categories.
     */
    private static final String CATEGORY_PARAM = "categoryName";

    private static final String CATEGORIES_FRAGMENT_TAG = "googleMapsCategoriesFragment";

    /**
     * Redirect waits on this flag so that mLocation is available when initCategoryListData is
     * called for the chosen category.
     */
    private boolean mIsGetLocationFinished = false;
    private String mCategoryName = "";

    private VenueKmlManager mKmlManager;

    private GoogleMapsCategoriesFragment mCategoriesFragment;
    /**
     * True between onPause and onResume; while it is set, checkSingleCategoryPointListActivity
     * does nothing.
     */
    private boolean mIsActivityPaused;
    /**
     * Set again on every onResume; each report stores the flag and retries the redirect, because
     * the KML data may have loaded before location finished.
     */
    private OnGetLocationFinishedListener mGetLocationFinshedListener = isFinished -> {
        mIsGetLocationFinished = isFinished;
        checkSingleCategoryPointListActivity();
    };

    @Override
    public int getContentResourceID() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public boolean showSponsorLogo() {
        return false;
    }

    @Override
    public void parseExtras(Bundle savedInstanceState) {
        super.parseExtras(savedInstanceState);

        // Only the saved-state bundle is read; without it mCategoryName stays empty and the list
        // is shown unless there is exactly one category.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CATEGORY_PARAM)) {
                mCategoryName = savedInstanceState.getString(CATEGORY_PARAM);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mKmlManager = VenueKmlManager.getInstance();
        // Progress is hidden before the permission prompt and shown again in
        // onRequestPermissionsResult when the permission is granted.
        showProgress();

        if (PermissionChecker.checkCallingOrSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            hideProgress();
            PermissionsUtil.showPermissionsRequestMessage(GoogleMapsCategoriesActivity.this,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                R.string.location_permission_message_map,
                PermissionsUtil.LOCATION_REQUEST_CODE);
        } else {
            // Initialize mLocation.
            generateLocationInformation();
        }


        // Looking the fragment up by tag reuses an instance the fragment manager already holds,
        // for example after recreation, instead of replacing it with a new one.
        mCategoriesFragment = (GoogleMapsCategoriesFragment) getSupportFragmentManager()
                .findFragmentByTag(CATEGORIES_FRAGMENT_TAG);
        if (null == mCategoriesFragment) {
            mCategoriesFragment = new GoogleMapsCategoriesFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        transaction.replace(R.id.fragmentContainer, mCategoriesFragment,
                CATEGORIES_FRAGMENT_TAG);
        transaction.commit();
    }

    @Override
    protected void kmlDataInitialized() {
        // Title is set only when more than one category exists, which is the only case in which
        // the fragment builds a list.
        if (getSupportActionBar() != null
            && mKmlManager.getCategoryList() != null
            && mKmlManager.getCategoryList().size() > 1) {
            // Set the activity title
            getSupportActionBar().setTitle(R.string.venue_select_category);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        // check if we should automatically redirect to category list
        checkSingleCategoryPointListActivity();
        // createAdapterFromList ignores lists of one category or fewer, so a single-category venue
        // shows no list before the redirect.
        if (null != mCategoriesFragment) {
            mCategoriesFragment.createAdapterFromList(mKmlManager.getCategoryList());
        }
    }

    /**
     * Redirect rule: with one category or a non-blank mCategoryName, it prepares that category's
     * data, logs the selection, opens the next screen with the name and finishes this one.
     * Otherwise the list stays visible.
     */
    private void checkSingleCategoryPointListActivity() {
        if (!mIsActivityPaused && mIsGetLocationFinished) {
            // with a single category or a requested category, skip the category list
            if (mKmlManager.getCategoryList().size() == 1
                || !Strings.isEmptyOrWhitespace(mCategoryName)) {
                // use the requested category, otherwise the only one there is
                String firstCategoryName = (!TextUtils.isEmpty(mCategoryName)
                        ? mCategoryName : ((KmlContainer) mKmlManager.getCategoryList().get(0))
                        .getProperty("name"));
                mKmlManager.initCategoryListData(firstCategoryName, mLocation);

                FirebaseAnalyticsManager.getInstance(this).sendGAEvent(this, R.string.ga_maps_category_selected,
                    ElrenoGACategory.MAP, firstCategoryName);

                Intent launchCategoriesActivity;
                String defaultExperience = mKmlManager.getKmlDefaultView();
                // Because && binds tighter than ||, this reads as (data != null && authority is
                // "poiList") || default view is not "map". For example, with no deep link and a
                // default of "list" the point list opens, and with no deep link and a default of
                // "MAP" the map opens.
                if (getIntent().getData() != null
                    && POI_LIST_DEEPLINK.equalsIgnoreCase(getIntent().getData().getAuthority())
                    || !"map".equalsIgnoreCase(defaultExperience)) {
                    launchCategoriesActivity = new Intent(this,
                        GoogleMapsCategoryPointListActivity.class);
                } else {
                    launchCategoriesActivity = new Intent(this, GoogleMapsVenueActivity.class);
                }

                // The "name" extra carries the chosen category to whichever activity is launched.
                launchCategoriesActivity.putExtra("name", firstCategoryName);
                startActivity(launchCategoriesActivity);
                // Finishing removes this screen, so Back from the next screen does not return to
                // the category list.
                finish();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        setGetLocationFinishedListener(mGetLocationFinshedListener);
        mIsActivityPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsActivityPaused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array leaves everything unchanged. A denial also leaves progress
        // hidden and starts no location lookup.
        if (grantResults.length > 0) {
            if (requestCode == PermissionsUtil.LOCATION_REQUEST_CODE
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // we got the location request, go
                showProgress();
                generateLocationInformation();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
