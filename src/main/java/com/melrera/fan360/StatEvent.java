/*
 * Carries a stats-feed event's type, sport, start time and end time between screens. writeToParcel
 * writes the two enums as Serializables and each date as a presence flag followed by its
 * milliseconds, and CREATOR rebuilds the event through the Parcel constructor. equals and hashCode
 * use the same four fields, so two events match only when all four match, with two nulls counted
 * as equal.
 */
package com.melrera.fan360;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.Objects;

/**
 * A game or other event as the stats feed knows it. Passed between screens as a Parcelable;
 * writeToParcel and the Parcel constructor handle the fields in the same order.
 */
public class StatEvent implements Parcelable {

    public StatEventType eventType;

    public SportType sport;

    public Date displayStartTime;

    public Date endTime;

    public StatEvent() {
    }

    public StatEvent(Parcel in) {
        // readSerializable returns null for a null written by writeSerializable, so a missing type
        // or sport comes back as null.
        eventType = (StatEventType) in.readSerializable();
        sport = (SportType) in.readSerializable();
        // Each date is a 0/1 presence flag, followed by epoch milliseconds only when present.
        if (in.readInt() > 0) {
            displayStartTime = new Date(in.readLong());
        }
        if (in.readInt() > 0) {
            endTime = new Date(in.readLong());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(eventType);
        dest.writeSerializable(sport);
        // Example: a null displayStartTime writes only 0, so the reader skips readLong; a set one
        // writes 1 followed by its milliseconds.
        dest.writeInt(displayStartTime == null ? 0 : 1);
        if (displayStartTime != null) {
            dest.writeLong(displayStartTime.getTime());
        }
        dest.writeInt(endTime == null ? 0 : 1);
        if (endTime != null) {
            dest.writeLong(endTime.getTime());
        }
    }

    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * The Parcelable contract needs this static field, which Android looks up by name to recreate
     * instances from a Parcel.
     */
    public static final Parcelable.Creator<StatEvent> CREATOR = new Parcelable.Creator<StatEvent>() {
        @Override
        public StatEvent createFromParcel(Parcel in) {
            return new StatEvent(in);
        }

        @Override
        public StatEvent[] newArray(int size) {
            return new StatEvent[size];
        }
    };

    @Override
    public int hashCode() {
        // A null field adds 0, which keeps the hash consistent with equals treating two nulls as
        // equal.
        int result = eventType != null ? eventType.hashCode() : 0;
        result = 31 * result + (sport != null ? sport.hashCode() : 0);
        result = 31 * result + (displayStartTime != null ? displayStartTime.hashCode() : 0);
        result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatEvent that = (StatEvent) o;
        // Enums are compared by identity and dates by value, so two Date objects holding the same
        // millisecond match.
        return eventType == that.eventType
                && sport == that.sport
                && Objects.equals(displayStartTime, that.displayStartTime)
                && Objects.equals(endTime, that.endTime);
    }
}
