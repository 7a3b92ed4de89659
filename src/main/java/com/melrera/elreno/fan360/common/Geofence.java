/*
 * Holds one circle as a center, a radius in meters and an inclusive flag, and moves it through a
 * Parcel for use by other models. The three numbers are boxed, so each one may be absent.
 * writeValue tags each value with its type, which lets a null come back as null. The Parcel
 * constructor must read the four fields in the same order writeToParcel writes them.
 */
package com.melrera.elreno.fan360.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A circular area. An inclusive geofence is one the user has to be inside of.
 */
public class Geofence implements Parcelable {

    /**
     * Boxed Double rather than double, so null stands for an unset value instead of 0.0.
     */
    public Double latitude;

    public Double longitude;

    public Double radiusMeters;

    public boolean inclusive;

    public Geofence() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Geofence(Parcel in) {
        // The cast holds because writeToParcel wrote a Double or null into this slot with
        // writeValue.
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        this.radiusMeters = (Double) in.readValue(Double.class.getClassLoader());
        this.inclusive = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        dest.writeValue(this.radiusMeters);
        dest.writeByte((byte) (this.inclusive ? 1 : 0));
    }

    public static final Parcelable.Creator<Geofence> CREATOR = new Parcelable.Creator<Geofence>() {
        @Override
        public Geofence createFromParcel(Parcel in) {
            return new Geofence(in);
        }

        @Override
        public Geofence[] newArray(int size) {
            return new Geofence[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Geofence.class != o.getClass()) return false;

        Geofence geofence = (Geofence) o;
        // Objects.equals treats two null coordinates as equal, and a null one as different from
        // any number.
        return inclusive == geofence.inclusive
                && Objects.equals(latitude, geofence.latitude)
                && Objects.equals(longitude, geofence.longitude)
                && Objects.equals(radiusMeters, geofence.radiusMeters);
    }

    @Override
    public int hashCode() {
        // inclusive is included, so two circles that differ only in that flag usually hash
        // differently and are never equal.
        return Objects.hash(latitude, longitude, radiusMeters, inclusive);
    }
}
