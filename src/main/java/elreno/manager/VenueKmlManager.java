package elreno.manager;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.kml.KmlContainer;
import com.google.maps.android.kml.KmlLayer;
import com.google.maps.android.kml.KmlPlacemark;
import com.google.maps.android.kml.KmlPoint;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the parsed venue KML for the map screens: the categories (KML folders), the points of the
 * chosen category, and which of those points the map filter currently lets through.
 */
public class VenueKmlManager {

    /**
     * Document-level ExtendedData entry naming the view a category opens in: "map" for the map,
     * anything else for the point list.
     */
    private static final String DEFAULT_VIEW_PROPERTY = "defaultView";
    private static final String NAME_PROPERTY = "name";

    private static VenueKmlManager sInstance;

    private volatile boolean mKmlInitialized = false;
    private String mKmlDefaultView;
    private ArrayList<KmlContainer> mCategoryList = new ArrayList<>();

    private ArrayList<KmlPlacemark> mCategoryPointList = new ArrayList<>();
    private ArrayList<KmlPlacemark> mCurrentFilteredList = new ArrayList<>();

    private VenueKmlManager() {
    }

    public static synchronized VenueKmlManager getInstance() {
        if (sInstance == null) {
            sInstance = new VenueKmlManager();
        }
        return sInstance;
    }

    /**
     * Parses the venue KML and replaces any data held before. The folders one level below the
     * document are the categories; a top-level folder without sub-folders is a category itself.
     * No map is needed, so this can run off the main thread.
     */
    public synchronized void initKmlData(Context context, InputStream kml)
            throws XmlPullParserException, IOException {
        KmlLayer layer = new KmlLayer(null, kml, context);

        ArrayList<KmlContainer> categories = new ArrayList<>();
        String defaultView = null;
        for (KmlContainer container : layer.getContainers()) {
            if (defaultView == null && container.hasProperty(DEFAULT_VIEW_PROPERTY)) {
                defaultView = container.getProperty(DEFAULT_VIEW_PROPERTY);
            }
            if (container.hasContainers()) {
                for (KmlContainer category : container.getContainers()) {
                    categories.add(category);
                }
            } else {
                categories.add(container);
            }
        }

        mCategoryList = categories;
        mKmlDefaultView = defaultView;
        mCategoryPointList = new ArrayList<>();
        mCurrentFilteredList = new ArrayList<>();
        mKmlInitialized = true;
    }

    public boolean isKmlInitialized() {
        return mKmlInitialized;
    }

    /**
     * Empty, never null, until the KML is loaded.
     */
    public synchronized ArrayList<KmlContainer> getCategoryList() {
        return mCategoryList;
    }

    /**
     * "map" when categories open on the map; null or any other value means the point list.
     */
    public synchronized String getKmlDefaultView() {
        return mKmlDefaultView;
    }

    /**
     * Makes the named category current: its points, including those of sub-folders, ordered
     * nearest first from the location, or by name when there is no location. All of them pass
     * the filter again. An unknown name leaves no points.
     */
    public synchronized void initCategoryListData(String categoryName, Location location) {
        ArrayList<KmlPlacemark> points = new ArrayList<>();
        for (KmlContainer category : mCategoryList) {
            if (categoryName != null && categoryName.equals(category.getProperty(NAME_PROPERTY))) {
                addPlacemarks(category, points);
                break;
            }
        }

        Comparator<KmlPlacemark> byName = Comparator.comparing(
                (KmlPlacemark placemark) -> placemark.getProperty(NAME_PROPERTY),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        if (location != null) {
            Collections.sort(points, Comparator.comparingDouble(
                    (KmlPlacemark placemark) -> distanceTo(placemark, location)).thenComparing(byName));
        } else {
            Collections.sort(points, byName);
        }

        mCategoryPointList = points;
        resetCurrentFilterList();
    }

    /**
     * Lets every point of the current category through the filter again.
     */
    public synchronized void resetCurrentFilterList() {
        mCurrentFilteredList = new ArrayList<>(mCategoryPointList);
    }

    /**
     * Every point of the current category, filtered or not.
     */
    public synchronized ArrayList<KmlPlacemark> getCategoryPointList() {
        return mCategoryPointList;
    }

    /**
     * The points of the current category that the filter lets through, in category order.
     */
    public synchronized ArrayList<KmlPlacemark> getCurrentFilteredList() {
        return mCurrentFilteredList;
    }

    private static void addPlacemarks(KmlContainer container, List<KmlPlacemark> points) {
        for (KmlPlacemark placemark : container.getPlacemarks()) {
            points.add(placemark);
        }
        for (KmlContainer child : container.getContainers()) {
            addPlacemarks(child, points);
        }
    }

    /**
     * Meters from the location to a point placemark. Other geometries sort after all points.
     */
    private static double distanceTo(KmlPlacemark placemark, Location location) {
        if (placemark.getGeometry() instanceof KmlPoint) {
            LatLng latLng = ((KmlPoint) placemark.getGeometry()).getGeometryObject();
            float[] results = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    latLng.latitude, latLng.longitude, results);
            return results[0];
        }
        return Double.MAX_VALUE;
    }
}
