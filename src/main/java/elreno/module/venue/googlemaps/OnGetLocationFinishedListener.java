package elreno.module.venue.googlemaps;

/**
 * Told by VenueKmlActivity when looking up the user's location is over.
 */
public interface OnGetLocationFinishedListener {

    /**
     * isFinished is true once a location arrived or none can be had; the activity's location may
     * then still be null.
     */
    void onGetLocationFinished(boolean isFinished);
}
