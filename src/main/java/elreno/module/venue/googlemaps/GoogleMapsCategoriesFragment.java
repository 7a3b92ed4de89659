/*
 * Hosts the category RecyclerView and observes LocalLocationManager's live location, passing each
 * fix to the adapter so that row clicks use the latest location. The activity supplies the
 * categories through createAdapterFromList.
 */
package elreno.module.venue.googlemaps;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.maps.android.kml.KmlContainer;
import com.melrera.elreno.core.R;

import java.util.ArrayList;

import elreno.manager.location.LocalLocationManager;
import elreno.module.BaseModuleFragment;

public class GoogleMapsCategoriesFragment extends BaseModuleFragment implements
        Observer<Location> {

    private RecyclerView mCategoryList;
    private GoogleMapsCategoriesAdapter mAdapter;
    private Location mLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentRootView = inflater.inflate(R.layout.google_maps_categories_fragment,
                container, false);

        mCategoryList = fragmentRootView.findViewById(R.id.categoryRecyclerView);
        mCategoryList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Observing with the fragment as lifecycle owner stops updates when the fragment's
        // lifecycle ends.
        LocalLocationManager.INSTANCE.getLiveLocation().observe(this, this);

        return fragmentRootView;
    }

    /**
     * Relies on onCreateView having run, because it sets mCategoryList. The first call with more
     * than one category creates the adapter, and later calls refill it. Lists of one or zero
     * categories are ignored, leaving any earlier list in place.
     */
    public void createAdapterFromList(ArrayList<KmlContainer> containerList) {
        // only show the list when there is more than one category
        if (containerList.size() > 1) {
            if (null != mAdapter) {
                mAdapter.setData(containerList);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter = new GoogleMapsCategoriesAdapter(containerList, mLocation);
                mCategoryList.setAdapter(mAdapter);
            }
        }
    }

    @Override
    public void onChanged(Location location) {
        // The location is stored even before an adapter exists, so an adapter created later starts
        // with it.
        mLocation = location;
        if (mAdapter != null) {
            mAdapter.setLocation(mLocation);
        }
    }
}
