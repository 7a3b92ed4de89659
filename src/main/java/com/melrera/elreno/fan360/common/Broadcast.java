package com.melrera.elreno.fan360.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * A radio stream. url is the stream itself or a playlist (.pls/.m3u) naming it. A broadcast with
 * inclusive geofences may only be played inside one of them.
 */
public class Broadcast implements Parcelable, DataValidator {

    public UUID id;

    public String url;

    public String display;

    public String description;

    public Date endTime;

    public List<Geofence> geofences = new ArrayList<>();

    public Broadcast() {
    }

    /**
     * Reads in the order writeToParcel writes. The id travels as its string form, and a date as
     * a 0/1 presence flag followed by its time only when present.
     */
    protected Broadcast(Parcel in) {
        String tmpId = in.readString();
        this.id = tmpId != null ? UUID.fromString(tmpId) : null;
        this.url = in.readString();
        this.display = in.readString();
        this.description = in.readString();
        if (in.readInt() > 0) {
            this.endTime = new Date(in.readLong());
        }
        this.geofences = in.createTypedArrayList(Geofence.CREATOR);
    }

    /**
     * A broadcast without a URL has nothing to play.
     */
    @Override
    public boolean hasValidData() {
        return !TextUtils.isEmpty(url);
    }

    /**
     * True when the user has to be inside one of the inclusive geofences to play the broadcast.
     */
    public boolean needsLocation() {
        if (geofences != null) {
            for (Geofence geofence : geofences) {
                if (geofence != null && geofence.inclusive) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id != null ? this.id.toString() : null);
        dest.writeString(this.url);
        dest.writeString(this.display);
        dest.writeString(this.description);
        dest.writeInt(this.endTime == null ? 0 : 1);
        if (this.endTime != null) {
            dest.writeLong(this.endTime.getTime());
        }
        dest.writeTypedList(this.geofences);
    }

    public static final Parcelable.Creator<Broadcast> CREATOR = new Parcelable.Creator<Broadcast>() {
        @Override
        public Broadcast createFromParcel(Parcel in) {
            return new Broadcast(in);
        }

        @Override
        public Broadcast[] newArray(int size) {
            return new Broadcast[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Broadcast.class != o.getClass()) return false;

        Broadcast broadcast = (Broadcast) o;
        return Objects.equals(id, broadcast.id)
                && Objects.equals(url, broadcast.url)
                && Objects.equals(display, broadcast.display)
                && Objects.equals(description, broadcast.description)
                && Objects.equals(endTime, broadcast.endTime)
                && Objects.equals(geofences, broadcast.geofences);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, url, display, description, endTime, geofences);
    }
}
