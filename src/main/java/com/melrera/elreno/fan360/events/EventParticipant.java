/*
 * Holds a participant's id and name, passes it between Android components as a Parcel, and
 * compares it by value. writeToParcel and the Parcel constructor must keep the same field order,
 * and equals and hashCode both use id and name, so a new field has to be added to all four.
 */
package com.melrera.elreno.fan360.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * An organization taking part in an event.
 */
public class EventParticipant implements Parcelable {

    public String id;

    public String name;

    public EventParticipant() {
    }

    /**
     * Reads in the order writeToParcel writes: id, then name.
     */
    protected EventParticipant(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    public static final Parcelable.Creator<EventParticipant> CREATOR = new Parcelable.Creator<EventParticipant>() {
        @Override
        public EventParticipant createFromParcel(Parcel in) {
            return new EventParticipant(in);
        }

        @Override
        public EventParticipant[] newArray(int size) {
            return new EventParticipant[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so an instance of a subclass never equals an EventParticipant.
        if (o == null || EventParticipant.class != o.getClass()) return false;

        EventParticipant that = (EventParticipant) o;
        return Objects.equals(id, that.id) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // A null field adds 0; e.g. a participant with null id and null name hashes to 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
