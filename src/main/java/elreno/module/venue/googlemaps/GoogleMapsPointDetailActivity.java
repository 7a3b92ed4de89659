/*
 * Shows one place from its extras: the name becomes the title and the text, the description is
 * looked up by that name in the manager's filtered list, and a map is added only when a position
 * came. The map fragment is looked up by tag first, so a recreated activity reuses the one already
 * added instead of stacking another. onMapReady places a single marker at the position and zooms
 * onto it.
 */
package elreno.module.venue.googlemaps;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.kml.KmlPlacemark;
import com.melrera.elreno.core.R;

import elreno.manager.VenueKmlManager;
import elreno.module.ElrenoActivity;

/**
 * One place of the venue map: its name ("name"), its KML description when the loaded category has
 * it, and a map marking where it is ("currentLatLng").
 */
public class GoogleMapsPointDetailActivity extends ElrenoActivity implements OnMapReadyCallback {

    private static final String MAP_FRAGMENT_TAG = "googleMapsPointDetailMap";

    /**
     * Zoom for newLatLngZoom; higher values show a closer view.
     */
    private static final float POINT_ZOOM = 18f;

    private String mName;

    private LatLng mLatLng;

    @Override
    public int getContentResourceID() {
        return R.layout.google_maps_point_detail_activity;
    }

    @Override
    public boolean showSponsorLogo() {
        return false;
    }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);
        if (extras != null) {
            mName = extras.getString("name");
            // getParcelable gives null when the extra is missing, and a null position leaves the
            // map out.
            mLatLng = extras.getParcelable("currentLatLng");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mName);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        TextView nameView = findViewById(R.id.pointDetailName);
        nameView.setText(mName);

        // The description view is made visible only for non-empty text; otherwise it keeps the
        // visibility the layout gives it.
        String description = findDescription();
        if (!TextUtils.isEmpty(description)) {
            TextView descriptionView = findViewById(R.id.pointDetailDescription);
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        }

        // getMapAsync is only requested inside this check, so onMapReady never sees a null
        // mLatLng.
        if (null != mLatLng) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentByTag(MAP_FRAGMENT_TAG);
            if (null == mapFragment) {
                mapFragment = SupportMapFragment.newInstance();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.pointDetailMapContainer, mapFragment, MAP_FRAGMENT_TAG)
                        .commit();
            }
            // Registered even for a fragment found by tag, because after recreation this activity
            // is a new instance that must be called back.
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.addMarker(new MarkerOptions().position(mLatLng).title(mName));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, POINT_ZOOM));
    }

    /**
     * The description of the place of that name among the loaded category's places, or null.
     */
    private String findDescription() {
        // The first place of that name wins if names repeat; a place not in the filtered list, or
        // a null name, gives null.
        for (KmlPlacemark placemark : VenueKmlManager.getInstance().getCurrentFilteredList()) {
            if (mName != null && mName.equals(placemark.getProperty("name"))) {
                return placemark.getProperty("description");
            }
        }
        return null;
    }
}
