package elreno.manager.location

import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.melrera.elreno.fan360.common.Geofence
import com.melrera.elreno.fan360.venue.Venue

private const val LOCATION_UPDATE_DISTANCE_MULTIPLIER = 2f
private const val LOCATION_UPDATE_BIG_GEOFENCE_DISTANCE_MULTIPLIER = 1.05f
private const val LOCATION_UPDATE_MAX_FAR_DISTANCE = 10000.0
private const val LOCATION_UPDATE_MIN_FAR_DISTANCE = 1500f
private const val MAX_LOCATION_AGE = 1000 * 60 * 5
object LocalLocationManager {
    private val mCurrentLocation = MutableLiveData<Location>()
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult?) {
            super.onLocationResult(result)
            result?.let {
                // lastLocation is the newest fix in the batch. postValue may be called from any
                // thread, but LiveData.value only changes once the main thread runs it.
                mCurrentLocation.postValue(result.lastLocation)
            }
        }
    }

    val liveLocation: LiveData<Location>
        get() = mCurrentLocation

    /**
     * Determines if the user's current location is within the Venue's location
     *
     * @param context The app's context
     * @param venue The venue
     * @return If the user is within the Venue's location
     */
    fun isInVenue(context: Context, venue: Venue?): Boolean {
        // This guard is needed because the Venue constructor of NewLocalLocationGeofence reads
        // venue.location's fields directly.
        return venue?.location != null && isInLocation(context, venue)
    }

    /**
     * Determines if the user's current location is within the Venue's location
     *
     * @param context The app's context
     * @param venue The venue
     * @return If the user is within the Venue's location
     */
    fun isInLocation(context: Context, venue: Venue?): Boolean {
        return if (venue != null) {
            isInLocalGeofence(NewLocalLocationGeofence(venue), context)
        } else false
    }

    /**
     * Determines if the user's current location is within the Geofence
     *
     * @param context The app's context
     * @param geofence The Geofence
     * @return If the user is within the location geofence
     */
    fun isInNewGeofence(geofence: Geofence, context: Context): Boolean {
        return isInLocalGeofence(NewLocalLocationGeofence(geofence), context)
    }

    /**
     * Determines if the user's current location is within the geofence
     *
     * @param geofence The geofence
     * @param context The app's context
     * @return If the user is within the geofence
     */
    private fun isInLocalGeofence(geofence: NewLocalLocationGeofence, context: Context): Boolean {
        // Default to not being in the geofence
        var isInGeofence = false
        isInGeofence = checkUserInLocalGeofence(geofence)
        // The result comes from the location cached before this call. The refresh below posts its
        // value asynchronously, so a first call with no cached location returns false, and later
        // calls see the newer fix.
        if (isExpiredLocation(mCurrentLocation.value)) {
            getLocationUpdates(context)
        } else {
            getLastLocation(context)
        }
        return isInGeofence
    }

    /**
     * Checks if the user is within the geofence
     *
     * @param geofence The geofence
     * @return Whether or not the user is within the geofence
     */
    private fun checkUserInLocalGeofence(geofence: NewLocalLocationGeofence): Boolean {
        // If either the distance or the radius is missing, the result is false. A point exactly on
        // the radius counts as outside.
        return getDistanceFromCurrentLocation(geofence)?.let {
            geofence.radius?.let { it1 ->
                (it < it1)
            }
        } ?: false
    }

    /**
     * Gets the distance from the user's current location to the Geofence
     *
     * @param geofence The Geofence
     * @return The distance between the user's location and the Geofence
     */
    private fun getDistanceFromCurrentLocation(geofence: NewLocalLocationGeofence): Float? {
        return getDistanceFromLocation(geofence, mCurrentLocation.value)
    }

    /**
     * Gets the distance from the given location to the Geofence
     *
     * @param geofence The Geofence
     * @param location The location
     * @return The distance from Geofence
     */
    private fun getDistanceFromLocation(geofence: NewLocalLocationGeofence, location: Location?): Float? {
        var distance: Float? = null
        if (location != null && geofence.latitude != null && geofence.longitude != null) {
            // Get the distance from the pre-defined in geofence and the user's location
            val distances = FloatArray(1)
            // Distances are in meters. Only results[0], the distance, is requested, so a
            // one-element array is enough.
            Location.distanceBetween(
                geofence.latitude,
                geofence.longitude,
                location.latitude,
                location.longitude, distances
            )
            distance = distances[0]
        }
        return distance
    }

    /**
     * Checks to see if the given location is expired
     *
     * @param location The location
     * @return If the location is expired based on the current time
     */
    fun isExpiredLocation(location: Location?): Boolean {
        // A null location counts as expired. MAX_LOCATION_AGE is 300000 ms, so a fix older than
        // five minutes by the device clock triggers fresh updates.
        return location == null || System.currentTimeMillis() - location.time > MAX_LOCATION_AGE
    }

    /**
     * Checks to see if the user is close to the geofence
     *
     * @param fence The geofence
     * @return Whether or not the user is close to the geofence
     */
    fun isCloseToLocation(fence: Geofence): Boolean {
        return isCloseToLocation(NewLocalLocationGeofence(fence))
    }

    /**
     * Checks to see if the user is close to the geofence
     *
     * @param geofence The geofence
     * @return Whether or not the user is close to the geofence
     */
    private fun isCloseToLocation(geofence: NewLocalLocationGeofence): Boolean {
        val bufferZone = getLocationBufferZoneDistance(geofence)
        val distance = getDistanceFromCurrentLocation(geofence)
        // The comparison is strict, so a point exactly on the buffer edge counts as not close.
        return (distance != null && distance < bufferZone)
    }

    /**
     * Gets the buffer zone distance for the location
     *
     * @param geofence The geofence
     * @return The buffer zone distances outside of the geofence to check the location
     */
    private fun getLocationBufferZoneDistance(geofence: NewLocalLocationGeofence): Float {
        // With no radius the zone stays 0, and since distances are never negative,
        // isCloseToLocation returns false.
        var radius = 0f
        if (geofence.radius != null) {
            val venueRadius: Double = geofence.radius
            // Calculate the radius based on the venues radius from the center
            radius = Math.max(
                (LOCATION_UPDATE_DISTANCE_MULTIPLIER * venueRadius).toFloat(),
                LOCATION_UPDATE_MIN_FAR_DISTANCE
            )
            // For huge venue stadiums
            if (radius.toDouble() > LOCATION_UPDATE_MAX_FAR_DISTANCE) {
                // Buffer zone examples: a radius of 100 m gives max(200, 1500) = 1500 m. A radius
                // of 3000 gives 6000. A radius of 6000 gives 12000, which exceeds 10000, so it
                // becomes 6300.
                radius = (LOCATION_UPDATE_BIG_GEOFENCE_DISTANCE_MULTIPLIER * venueRadius).toFloat()
            }
        }
        return radius
    }

    /**
     * Gets the users last know location.
     *
     * @param context The app's context.
     */
    private fun getLastLocation(context: Context) {
        LocationServices.getFusedLocationProviderClient(context)
            .lastLocation
            .addOnSuccessListener { location -> mCurrentLocation.postValue(location) }
    }

    fun hasLocationServices(
        context: Context,
        successListener: OnSuccessListener<LocationAvailability>
    ): Task<LocationAvailability> {
        val client = LocationServices.getFusedLocationProviderClient(
            context
        )
        val result = client.locationAvailability
        // The listener is attached before returning, so callers may add further listeners to the
        // returned task.
        result.addOnSuccessListener(successListener)
        return result
    }

    private fun createDefaultRequest(): LocationRequest {
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        return locationRequest
    }

    /**
     * Gets the location updates for this user.
     *
     * @param context The app's context.
     */
    fun getLocationUpdates(context: Context) {
        // With a null Looper, callbacks run on the calling thread's Looper. Updates continue until
        // removeLocationUpdates is called with the same callback.
        LocationServices.getFusedLocationProviderClient(context)
            .requestLocationUpdates(createDefaultRequest(), mLocationCallback, null)
    }

    /**
     * Removes the location update callback from the location updates
     *
     * @param context The app's context.
     */
    fun removeLocationUpdates(context: Context) {
        LocationServices.getFusedLocationProviderClient(context)
            .removeLocationUpdates(mLocationCallback)
    }

    /**
     * Creates a LocationSettingsRequest to be used to check a user's location settings
     *
     * @return A LocationSettingsRequest object
     */
    private fun createLocationSettingsRequest(): LocationSettingsRequest {
        val builder = LocationSettingsRequest.Builder()
        // This uses the same high-accuracy request as getLocationUpdates, so the settings check
        // matches what is later asked for.
        builder.addLocationRequest(createDefaultRequest())
        return builder.build()
    }

    /**
     * Checks the user settings for location
     *
     * @param context The app's context
     * @param onSuccessListener A listener to be called when the location settings are valid
     * @param onFailureListener A listener to be called when the location settings can't be met
     */
    fun checkUserSettings(
        context: Context,
        onSuccessListener: OnSuccessListener<LocationSettingsResponse>,
        onFailureListener: OnFailureListener
    ) {
        val locationSettingsRequestBuilder = LocationServices.getSettingsClient(context)
            .checkLocationSettings(createLocationSettingsRequest())
        locationSettingsRequestBuilder.addOnSuccessListener(onSuccessListener)
        locationSettingsRequestBuilder.addOnFailureListener(onFailureListener)
    }
}
