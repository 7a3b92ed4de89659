package elreno.manager.location

import android.text.TextUtils
import com.melrera.fan360.GeoFence
import com.melrera.elreno.fan360.common.Geofence
import com.melrera.elreno.fan360.venue.Venue
import elreno.util.MeasurementsUtil

/**
 * Class that manages location geofences
 */
class NewLocalLocationGeofence {
    /**
     * Gets the longitude of the geofence
     *
     * @return The longitude
     */
    val longitude: Double?

    /**
     * Gets the latitude of the geofence
     *
     * @return The latitude
     */
    val latitude: Double?

    /**
     * Gets the radius of the geofence
     *
     * @return The radius
     */
    val radius: Double?

    /**
     * Creates the geofence with the venue database object
     *
     * @param fence The database object
     */
    constructor(fence: GeoFence) {
        // A blank or unparsable coordinate becomes null, and distance checks then return null, so
        // the user is never treated as inside this fence.
        latitude = if (!TextUtils.isEmpty(fence.latitude)) {
            try {
                fence.latitude.toDouble()
            } catch (nfe: NumberFormatException) {
                null
            }
        } else {
            null
        }
        longitude = if (!TextUtils.isEmpty(fence.longitude)) {
            try {
                fence.longitude.toDouble()
            } catch (nfe: NumberFormatException) {
                null
            }
        } else {
            null
        }
        // The radius is taken as is, with no unit conversion, unlike the Venue constructor.
        radius = if (fence.radius != null) {
            fence.radius.toDouble()
        } else {
            null
        }
    }

    /**
     * Creates a geofence based off of a Geofence com model
     *
     * @param geofence The Geofence object
     */
    constructor(geofence: Geofence) {
        longitude = geofence.longitude
        latitude = geofence.latitude
        // radiusMeters is already in meters, so it is used unchanged.
        radius = geofence.radiusMeters
    }

    /**
     * Creates a geofence based off of a Venue com model
     *
     * @param venue The Venue object
     */
    constructor(venue: Venue) {
        val location = venue.location
        longitude = location.longitude
        latitude = location.latitude
        // The venue radius goes through MeasurementsUtil.convertToMeters because distances are
        // compared in meters.
        radius =
            if (location.radius != null) MeasurementsUtil.convertToMeters(location.radius) else null
    }
}
