/*
 * Lists KML category containers alphabetically in a RecyclerView, each row showing a name and an
 * icon. setData copies the given elements into the adapter's own list and sorts them. Adding to or
 * removing from the caller's list afterwards therefore does not change the rows. A row click
 * prepares VenueKmlManager's data for that category with the latest location, logs an analytics
 * event, and opens either the map or the point list depending on the KML default view.
 */
package elreno.module.venue.googlemaps;

import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.maps.android.kml.KmlContainer;
import com.melrera.elreno.core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import elreno.domain.ElrenoGACategory;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.manager.VenueKmlManager;
import elreno.util.ResourceUtil;
import elreno.view.aspectRatio.AspectRatioImageView;

class GoogleMapsCategoriesAdapter extends RecyclerView.Adapter<GoogleMapsCategoriesAdapter.ViewHolder> {

    private ArrayList<KmlContainer> mCategories;
    /**
     * Replaced through setLocation as new fixes arrive; it is read when a row is clicked, not when
     * it is bound, so a click uses the newest value.
     */
    private Location mLocation;

    GoogleMapsCategoriesAdapter(ArrayList<KmlContainer> categories, Location location) {
        setData(categories);
        mLocation = location;
    }

    /**
     * Null containers compare as equal. A null name sorts before a non-null one: ("Food", null)
     * returns 1, so the unnamed category comes first. Names use String.compareTo, which is
     * case-sensitive, so "Zoo" sorts before "art".
     */
    private Comparator<? super KmlContainer> getCategoriesAlphabeticalComparator() {
        // Create a comparator for the alphabetical organization
        return (KmlContainer poiOne, KmlContainer otherPoi) -> {
            // Safety case.
            if (poiOne == null || otherPoi == null) {
                return 0;
            }
            String poiOneName = poiOne.getProperty("name");
            String poiTwoName = otherPoi.getProperty("name");

            // null check.
            if(poiOneName == null || poiTwoName == null){
                if(poiOneName != null) {
                    return 1;
                }
                if(poiTwoName != null){
                    return -1;
                }
                return 0;
            }

            return poiOneName.compareTo(poiTwoName);
        };
    }

    public void setData(ArrayList<KmlContainer> categories) {
        // The list is created once and then cleared and refilled. Callers that update an existing
        // adapter must call notifyDataSetChanged afterwards, as the fragment does.
        if (null == mCategories) {
            mCategories = new ArrayList<>();
        }
        mCategories.clear();
        mCategories.addAll(categories);

        // Sort list by category name
        Collections.sort(mCategories, getCategoriesAlphabeticalComparator());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View guts = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.google_maps_categories_view, parent, false);
        return new ViewHolder(guts);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final String name = mCategories.get(position).getProperty("name");
        holder.mCategoryName.setText(name);

        // fall back to the default icon if the value is missing or unknown
        String iconId = mCategories.get(position).getProperty("icon");
        // A resolved value of 0 means the icon name is not known. For example, an unknown "xyz"
        // and a missing icon both fall back to "pointofinterest".
        if (TextUtils.isEmpty(iconId)
            || ResourceUtil.getGalleryIconFromStringValue(holder.itemView.getContext(), iconId) == 0) {
            iconId = "pointofinterest";
        }
        holder.mCategoryIcon.setImageResource(ResourceUtil.getGalleryIconFromStringValue(holder.itemView.getContext(),
            iconId));

        // The name is captured at bind time; a recycled holder gets a new listener on each bind,
        // so the click always matches the row's current category.
        holder.itemView.setOnClickListener((View view) -> {
            VenueKmlManager manager = VenueKmlManager.getInstance();
            manager.initCategoryListData(name, mLocation);

            String defaultExperience = manager.getKmlDefaultView();

            FirebaseAnalyticsManager.getInstance(view.getContext()).sendGAEvent(holder.itemView.getContext(),
                R.string.ga_maps_category_selected, ElrenoGACategory.MAP, name);

            Intent launchCategoriesActivity;
            // Unlike the activity's redirect, no deep link is checked here; only a default view
            // equal to "map", ignoring case, opens the map.
            if ("map".equalsIgnoreCase(defaultExperience)) {
                launchCategoriesActivity = new Intent(view.getContext(),
                    GoogleMapsVenueActivity.class);
            } else {
                launchCategoriesActivity = new Intent(view.getContext(),
                    GoogleMapsCategoryPointListActivity.class);
            }
            launchCategoriesActivity.putExtra("name", name);
            view.getContext().startActivity(launchCategoriesActivity);
        });
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mCategoryName;
        private AspectRatioImageView mCategoryIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            mCategoryName = itemView.findViewById(R.id.categoryTitle);
            mCategoryIcon = itemView.findViewById(R.id.categoryIcon);

            mCategoryIcon.setRetainImage(true);
        }
    }
}
