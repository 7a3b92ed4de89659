/*
 * Screen for choosing map filters held by VenueKmlManager. The filter adapter reports two things
 * back: result counts through updateFilterResults, which relabels the results button, and
 * emptiness through mFilterListener, which enables or disables the Done menu item. Listeners are
 * attached in onResume and detached in onPause, and the adapter itself is created in the first
 * onResume. The results button and the Done item both finish the activity, and Reset clears the
 * manager's filters.
 */
package elreno.module.venue.googlemaps;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;

import elreno.manager.VenueKmlManager;
import elreno.module.ElrenoActivity;

public class GoogleMapsFilterActivity extends ElrenoActivity implements
        GoogleMapsFilterAdapter.UpdateFilterResultsListener {

    private Button mResultsButton;

    private RecyclerView mFilteredListView;

    private GoogleMapsFilterAdapter mAdapter;

    private Menu mMenu;

    private VenueKmlManager mManager;

    @Override
    public int getContentResourceID() {
        return R.layout.google_maps_filter_activity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        mManager = VenueKmlManager.getInstance();
        // finish() only schedules closing; the rest of onCreate still runs.
        if (!mManager.isKmlInitialized()) {
            finish();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.venue_filter_map);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        mResultsButton = findViewById(R.id.resultText);

        mResultsButton.setOnClickListener((View view) -> {
            // this button does the same thing as the done menu item
            finish();
        });

        Button resetButton = findViewById(R.id.resetButton);
        // The reset button is optional in the layout. Its handler uses mAdapter, which onResume
        // creates, so it depends on onResume having run.
        if (null != resetButton) {
            resetButton.setOnClickListener((View view) -> {
                mManager.resetCurrentFilterList();
                mAdapter.notifyDataSetChanged();
            });
        }

        mFilteredListView = findViewById(R.id.filteredListRecyclerView);
        mFilteredListView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching the listeners keeps the adapter from updating this activity's button and menu
        // while it is paused.
        mAdapter.setUpdateFilterResultsListener(null);
        if (null != mFilterListener) {
            mAdapter.setFilterListListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The menu may not exist yet on the first resume; in that case the Done item keeps the
        // state set in the menu resource.
        if (!mManager.getCurrentFilteredList().isEmpty() && null != mMenu) {
            mMenu.findItem(R.id.menu_done_text).setEnabled(true);
        }

        if (null != mAdapter) {
            // On a later resume the adapter is refilled from the manager, so filter changes made
            // elsewhere show up.
            mAdapter.setData(mManager);
            mAdapter.setUpdateFilterResultsListener(this);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new GoogleMapsFilterAdapter(mManager, this);
            mFilteredListView.setAdapter(mAdapter);
        }
        if (null != mFilterListener) {
            mAdapter.setFilterListListener(mFilterListener);
        }

    }

    /**
     * Initialised when the activity is constructed, so it is already set by the time onResume
     * runs. It does nothing until onCreateOptionsMenu has stored mMenu.
     */
    private FilteredEmptyListListener mFilterListener = (boolean isEmpty) -> {
        if (null != mMenu) {
            if (isEmpty) {
                mMenu.findItem(R.id.menu_done_text).setEnabled(false);
            } else {
                mMenu.findItem(R.id.menu_done_text).setEnabled(true);
            }
        }
    };

    @Override
    public void updateFilterResults() {

        // The current filtered count fills the string's format argument; for example, 3 matching
        // points produce the venue_see_results text with 3.
        mResultsButton.setText(getString(R.string.venue_see_results,
            mManager.getCurrentFilteredList().size()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.venue_filter_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.menu_done_text) {
            finish();
        }
        // Done still passes the item to the superclass after finishing.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean showSponsorLogo() {
        return false;
    }

    // interface for empty list of filtered=true points
    public interface FilteredEmptyListListener {

        /**
         * Called with true when the filtered list is empty, which disables Done, and with false to
         * enable it again.
         */
        void disableDoneMenu(boolean isEmpty);
    }
}
