/*
 * Shows the category's filtered places once the map is ready and loaded, one marker each, with the
 * camera fitted around them. onResume draws again once mMap exists, so coming back from the filter
 * screen started by the menu item shows the new selection. Tapping a marker's info window hands
 * its title and position as "name" and "currentLatLng" to the detail screen, which finds the
 * description by that name. The KML is not loaded here: without it in the manager the screen
 * finishes at once.
 */
package elreno.module.venue.googlemaps;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.kml.KmlPlacemark;
import com.google.maps.android.kml.KmlPoint;
import com.melrera.elreno.core.R;

import elreno.manager.VenueKmlManager;
import elreno.module.ElrenoActivity;
import elreno.util.PermissionsUtil;

/**
 * The places of the category loaded into VenueKmlManager as markers on a map, titled with the
 * category name given as "name". The filter item narrows the markers down; a marker's info window
 * opens the place's detail.
 */
public class GoogleMapsVenueActivity extends ElrenoActivity implements OnMapReadyCallback {

    private static final String MAP_FRAGMENT_TAG = "googleMapsVenueMap";

    /**
     * In dp and turned into pixels in showFilteredPoints, e.g. 48 dp at density 2.0 gives 96 px.
     */
    private static final int MAP_BOUNDS_PADDING_DP = 48;
    /**
     * Used for exactly one point, since bounds around one point have no extent to fit.
     */
    private static final float SINGLE_POINT_ZOOM = 18f;

    private String mCategoryName;

    private VenueKmlManager mKmlManager;

    private GoogleMap mMap;

    @Override
    public int getContentResourceID() {
        return R.layout.google_maps_venue_activity;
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

        // Reads the shared singleton that another screen has already filled; nothing is loaded
        // here.
        mKmlManager = VenueKmlManager.getInstance();
        // Without loaded KML there is nothing to show.
        if (!mKmlManager.isKmlInitialized()) {
            finish();
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mCategoryName);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentByTag(MAP_FRAGMENT_TAG);
        if (null == mapFragment) {
            mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.venueMapContainer, mapFragment, MAP_FRAGMENT_TAG)
                    .commit();
        }
        // Registered even for a reused fragment, so the recreated activity gets the map.
        mapFragment.getMapAsync(this);
    }

    /**
     * The permission is checked through PermissionsUtil, which lint cannot follow, hence the
     * suppression.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Without fine location permission the my-location layer stays off.
        if (PermissionsUtil.hasFineLocationPermission(this)) {
            mMap.setMyLocationEnabled(true);
        }
        mMap.setOnInfoWindowClickListener((Marker marker) -> {
            Intent launchDetails = new Intent(this, GoogleMapsPointDetailActivity.class);
            launchDetails.putExtra("name", marker.getTitle());
            launchDetails.putExtra("currentLatLng", marker.getPosition());
            startActivity(launchDetails);
        });
        // The first draw waits for the map to load, since fitting the camera to bounds needs the
        // map view laid out.
        mMap.setOnMapLoadedCallback(this::showFilteredPoints);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drawn again on every resume, so a filter changed meanwhile shows.
        if (null != mMap) {
            showFilteredPoints();
        }
    }

    /**
     * One marker per point the filter lets through, with the camera fitted around them. Places
     * without point geometry are left off.
     */
    private void showFilteredPoints() {
        // Removes the previous draw's markers before the filtered list is read again.
        mMap.clear();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        int count = 0;
        LatLng last = null;
        for (KmlPlacemark placemark : mKmlManager.getCurrentFilteredList()) {
            // Places with other geometry, such as lines or polygons, get no marker and don't
            // count.
            if (placemark.getGeometry() instanceof KmlPoint) {
                last = ((KmlPoint) placemark.getGeometry()).getGeometryObject();
                mMap.addMarker(new MarkerOptions()
                        .position(last)
                        .title(placemark.getProperty("name"))
                        .snippet(mCategoryName));
                bounds.include(last);
                count++;
            }
        }

        // With no point the camera is left where it is; building empty bounds would throw.
        if (count == 1) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(last, SINGLE_POINT_ZOOM));
        } else if (count > 1) {
            // Example: density 2.75 gives round(132.0), 132 px of padding on each side.
            int padding = Math.round(MAP_BOUNDS_PADDING_DP * getResources().getDisplayMetrics().density);
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.venue_map_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The filter screen returns no result; the new selection is drawn by onResume on return.
        if (menuItem.getItemId() == R.id.action_filter_map) {
            startActivity(new Intent(this, GoogleMapsFilterActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
