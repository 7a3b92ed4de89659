/*
 * Binds a category's KML placemarks to numbered rows of GoogleMapsPointView. Tapping a row logs an
 * analytics event and opens the point detail screen with the placemark's name and coordinates.
 */
package elreno.module.venue.googlemaps;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.maps.android.kml.KmlPlacemark;
import com.google.maps.android.kml.KmlPoint;
import com.melrera.elreno.core.R;

import java.util.ArrayList;

import elreno.domain.ElrenoGACategory;
import elreno.manager.FirebaseAnalyticsManager;

class GoogleMapsCategoriesPointListAdapter extends
        RecyclerView.Adapter<GoogleMapsCategoriesPointListAdapter.GoogleMapsPointViewHolder> {

    private String mCategoryName;

    private ArrayList<KmlPlacemark> mPlacemarkList;

    GoogleMapsCategoriesPointListAdapter(ArrayList<KmlPlacemark> placemarks, String categoryName) {
        setData(placemarks, categoryName);
    }

    /**
     * The given placemarks are copied into the adapter's own list, and the category name is stored
     * for every row. Callers notify changes themselves.
     */
    public void setData(ArrayList<KmlPlacemark> placemarks, String categoryName) {
        if (null == mPlacemarkList) {
            mPlacemarkList = new ArrayList<>();
        }
        mPlacemarkList.clear();
        mPlacemarkList.addAll(placemarks);

        this.mCategoryName = categoryName;
    }

    static class GoogleMapsPointViewHolder extends RecyclerView.ViewHolder {

        GoogleMapsPointViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public GoogleMapsPointViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        GoogleMapsPointView guts = new GoogleMapsPointView(viewGroup.getContext());
        guts.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GoogleMapsPointViewHolder(guts);
    }

    @Override
    public void onBindViewHolder(GoogleMapsPointViewHolder googleMapsPointViewHolder, int pos) {
        // Rows are numbered from 1: the placemark at position 0 is shown as 1.
        final KmlPlacemark placemark = mPlacemarkList.get(pos);
        ((GoogleMapsPointView) googleMapsPointViewHolder.itemView).setPlacemarkData(placemark,
            pos + 1, mCategoryName);

        googleMapsPointViewHolder.itemView.setOnClickListener((View view) -> {
            String name = placemark.getProperty("name");
            FirebaseAnalyticsManager.getInstance(view.getContext()).sendGAEvent(googleMapsPointViewHolder.itemView.getContext(),
                R.string.ga_maps_list_poi, ElrenoGACategory.MAP, name);
            Intent launchDetails = new Intent(view.getContext(), GoogleMapsPointDetailActivity.class);
            launchDetails.putExtra("name", name);

            // The cast assumes every placemark's geometry is a KmlPoint; any other geometry type
            // throws ClassCastException when the row is tapped.
            KmlPoint point = (KmlPoint) placemark.getGeometry();
            launchDetails.putExtra("currentLatLng", point.getGeometryObject());

            view.getContext().startActivity(launchDetails);
        });
    }

    @Override
    public int getItemCount() {
        return mPlacemarkList.size();
    }
}
