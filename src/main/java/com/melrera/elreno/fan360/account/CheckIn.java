package com.melrera.elreno.fan360.account;

import com.melrera.elreno.fan360.organization.UserLocation;

/**
 * Request body of a fan check-in at an event, with where the user was at the time.
 */
public class CheckIn {

    public String eventId;

    public UserLocation location;

    public CheckIn() {
    }

    public CheckIn(String eventId, UserLocation location) {
        this.eventId = eventId;
        this.location = location;
    }

    /**
     * Reply to a check-in. hasAutoCheckIn tells whether the event supports automatic check-in.
     */
    public static class CheckInResponse {

        public String id;

        public boolean hasAutoCheckIn;

        public CheckInResponse() {
        }
    }
}
