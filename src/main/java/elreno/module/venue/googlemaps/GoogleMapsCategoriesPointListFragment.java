/*
 * Hosts the RecyclerView of a category's placemarks and creates or refills its adapter when the
 * host activity supplies a list.
 */
package elreno.module.venue.googlemaps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.maps.android.kml.KmlPlacemark;
import com.melrera.elreno.core.R;

import java.util.ArrayList;

import elreno.module.BaseModuleFragment;

public class GoogleMapsCategoriesPointListFragment extends BaseModuleFragment {

    private RecyclerView mPointList;
    private GoogleMapsCategoriesPointListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentRootView = inflater.inflate(R.layout.google_maps_points_list_fragment,
                container, false);

        mPointList = fragmentRootView.findViewById(R.id.pointListRecyclerView);
        mPointList.setLayoutManager(new LinearLayoutManager(getActivity()));

        return fragmentRootView;
    }

    /**
     * Relies on onCreateView having run, because it sets mPointList. The first call creates the
     * adapter, and later calls replace its data and notify it. Unlike the category fragment, an
     * empty list is still shown.
     */
    public void initAdapterFromList(ArrayList<KmlPlacemark> placemarkList, String categoryName) {
        if (null != mAdapter) {
            mAdapter.setData(placemarkList, categoryName);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new GoogleMapsCategoriesPointListAdapter(placemarkList, categoryName);
            mPointList.setAdapter(mAdapter);
        }
    }
}
