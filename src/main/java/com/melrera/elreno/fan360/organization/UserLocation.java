package com.melrera.elreno.fan360.organization;

import java.util.Date;

/**
 * Where the user was, and when, as reported with a check-in. hAccuracy is the horizontal
 * accuracy in meters.
 */
public class UserLocation {

    public Date timestamp;

    public double hAccuracy;

    public double latitude;

    public double longitude;

    public UserLocation() {
    }
}
