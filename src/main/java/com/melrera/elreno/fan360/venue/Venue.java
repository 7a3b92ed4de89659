package com.melrera.elreno.fan360.venue;

/**
 * A venue and the area around it that counts as being at the venue.
 */
public class Venue {

    public String name;

    public Location location;

    public Venue() {
    }

    /**
     * Center of the venue area. radius is not in meters; MeasurementsUtil.convertToMeters converts
     * it.
     */
    public static class Location {

        public Double latitude;

        public Double longitude;

        public Double radius;

        public Location() {
        }
    }
}
