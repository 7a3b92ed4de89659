/*
 * Binds one checkbox row to each place of the manager's category list and keeps the manager's
 * filtered list in step with the ticks. A click changes the list that getCurrentFilteredList
 * returns, then notifyItemChanged rebinds that row, and the data observer registered in the
 * constructor turns the notification into a report to both listeners. The category and filtered
 * lists are read from the manager on every bind and count, never cached, so a new manager from
 * setData or a reset is seen on the next notification.
 */
package elreno.module.venue.googlemaps;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.maps.android.kml.KmlPlacemark;
import com.melrera.elreno.core.R;

import java.util.List;

import elreno.manager.VenueKmlManager;

/**
 * One row per place of the current category, ticked while the map filter lets it through.
 * Ticking changes the manager's filtered list at once. After every change of the data, including
 * a reset made outside, the listeners get the new results.
 */
public class GoogleMapsFilterAdapter extends RecyclerView.Adapter<GoogleMapsFilterAdapter.ViewHolder> {

    private VenueKmlManager mManager;
    private UpdateFilterResultsListener mUpdateFilterResultsListener;
    private GoogleMapsFilterActivity.FilteredEmptyListListener mFilterListListener;

    public GoogleMapsFilterAdapter(VenueKmlManager manager, UpdateFilterResultsListener listener) {
        mManager = manager;
        mUpdateFilterResultsListener = listener;
        // onChanged covers notifyDataSetChanged and onItemRangeChanged covers the
        // notifyItemChanged a click makes; inserts, removals and moves are not reported.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reportFilterResults();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                reportFilterResults();
            }
        });
        // Only the update listener can be set at construction; the filter-list listener is still
        // null here, so disableDoneMenu is first called on a later change.
        reportFilterResults();
    }

    /**
     * Nothing is notified here, so the caller must notify for the rows and listeners to follow the
     * new manager.
     */
    public void setData(VenueKmlManager manager) {
        mManager = manager;
    }

    public void setUpdateFilterResultsListener(UpdateFilterResultsListener listener) {
        mUpdateFilterResultsListener = listener;
    }

    public void setFilterListListener(GoogleMapsFilterActivity.FilteredEmptyListListener listener) {
        mFilterListListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.google_maps_filter_row,
                parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions index the category list, so getItemCount and every position rely on that list.
        final KmlPlacemark placemark = mManager.getCategoryPointList().get(position);
        holder.mCheckBox.setText(placemark.getProperty("name"));
        holder.mCheckBox.setChecked(mManager.getCurrentFilteredList().contains(placemark));
        // The listener is replaced on every bind to capture this position's placemark; by the time
        // onClick runs the checkbox has already toggled, so isChecked is the new state.
        holder.mCheckBox.setOnClickListener((View view) -> {
            setFiltered(placemark, holder.mCheckBox.isChecked());
            // The position is read at click time because the holder may have been rebound since;
            // the rebind re-reads the tick from the manager and fires onItemRangeChanged.
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return mManager.getCategoryPointList().size();
    }

    /**
     * Lets the place through the filter or not, keeping the filtered list in category order.
     */
    private void setFiltered(KmlPlacemark placemark, boolean isFiltered) {
        // Keeps category order by counting filtered places ahead of this one. With category [A, B,
        // C, D] and filtered [A, D], ticking C stops the walk at C with index 1 (only A counted),
        // giving [A, C, D]. A place already in the list is left alone.
        List<KmlPlacemark> filteredList = mManager.getCurrentFilteredList();
        if (!isFiltered) {
            filteredList.remove(placemark);
        } else if (!filteredList.contains(placemark)) {
            int index = 0;
            for (KmlPlacemark point : mManager.getCategoryPointList()) {
                // The walk stops on identity, while membership is tested with contains.
                if (point == placemark) {
                    break;
                }
                if (filteredList.contains(point)) {
                    index++;
                }
            }
            filteredList.add(index, placemark);
        }
    }

    private void reportFilterResults() {
        if (null != mUpdateFilterResultsListener) {
            mUpdateFilterResultsListener.updateFilterResults();
        }
        if (null != mFilterListListener) {
            // Done is disabled exactly when no place passes the filter.
            mFilterListListener.disableDoneMenu(mManager.getCurrentFilteredList().isEmpty());
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final CheckBox mCheckBox;

        ViewHolder(View itemView) {
            super(itemView);
            mCheckBox = itemView.findViewById(R.id.filterCheckBox);
        }
    }

    public interface UpdateFilterResultsListener {

        /**
         * The places the filter lets through changed.
         */
        void updateFilterResults();
    }
}
