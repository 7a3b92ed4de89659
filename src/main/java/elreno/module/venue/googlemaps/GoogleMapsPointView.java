/*
 * Inflates google_maps_point_view straight into this horizontal row, pads it on all sides with
 * venue_row_padding, and fills its three texts from setPlacemarkData.
 */
package elreno.module.venue.googlemaps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.maps.android.kml.KmlPlacemark;
import com.melrera.elreno.core.R;

/**
 * Row of the venue point list: the place's number in the list, its name and its category.
 */
public class GoogleMapsPointView extends LinearLayout {

    private final TextView mNumberView;
    private final TextView mNameView;
    private final TextView mCategoryView;

    public GoogleMapsPointView(@NonNull Context context) {
        // Chains to the two-argument constructor so rows built in code and from XML share one
        // setup.
        this(context, null);
    }

    public GoogleMapsPointView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.venue_row_padding);
        setPadding(padding, padding, padding, padding);

        // With this as root and no attach flag, the inflated children go directly into this row.
        LayoutInflater.from(context).inflate(R.layout.google_maps_point_view, this);

        mNumberView = findViewById(R.id.pointNumber);
        mNameView = findViewById(R.id.pointName);
        mCategoryView = findViewById(R.id.pointCategory);
    }

    public void setPlacemarkData(KmlPlacemark placemark, int number, String categoryName) {
        // The number comes from the caller and is only formatted here through venue_point_number.
        mNumberView.setText(getContext().getString(R.string.venue_point_number, number));
        mNameView.setText(placemark.getProperty("name"));
        mCategoryView.setText(categoryName);
    }
}
