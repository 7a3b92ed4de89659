package elreno.module.venue.googlemaps;

import android.os.Bundle;

import com.melrera.elreno.core.R;

import elreno.manager.VenueKmlManager;
import elreno.module.ElrenoActivity;

/**
 * The places of the category loaded into VenueKmlManager as a numbered list, titled with the
 * category name given as "name". Shows the places the map filter lets through.
 */
public class GoogleMapsCategoryPointListActivity extends ElrenoActivity {

    private static final String POINT_LIST_FRAGMENT_TAG = "googleMapsPointListFragment";

    private String mCategoryName;

    private VenueKmlManager mKmlManager;

    private GoogleMapsCategoriesPointListFragment mPointListFragment;

    @Override
    public int getContentResourceID() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public boolean showSponsorLogo() {
        return false;
    }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);
        if (extras != null) {
            mCategoryName = extras.getString("name");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mKmlManager = VenueKmlManager.getInstance();
        // Without loaded KML there is nothing to list.
        if (!mKmlManager.isKmlInitialized()) {
            finish();
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mCategoryName);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        mPointListFragment = (GoogleMapsCategoriesPointListFragment) getSupportFragmentManager()
                .findFragmentByTag(POINT_LIST_FRAGMENT_TAG);
        if (null == mPointListFragment) {
            mPointListFragment = new GoogleMapsCategoriesPointListFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, mPointListFragment, POINT_LIST_FRAGMENT_TAG)
                    .commitNow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so a filter changed meanwhile shows.
        if (null != mPointListFragment && null != mPointListFragment.getView()) {
            mPointListFragment.initAdapterFromList(mKmlManager.getCurrentFilteredList(), mCategoryName);
        }
    }
}
