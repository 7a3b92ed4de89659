// Stand-in for the pre-AndroidX support library's LruCache, which android-maps-utils 0.4.4 (the served version with
// the com.google.maps.android.kml package) still creates in its KML renderer; AndroidX's LruCache does the work.
package android.support.v4.util;

public class LruCache<K, V> extends androidx.collection.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
