package com.melrera.fan360;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Live state of a game: clock, status and period. Subclasses add sport-specific state and parcel
 * it after these fields.
 */
public class GameStats implements Parcelable {

    public int elapsedMinutes;

    public int elapsedSeconds;

    public EventStatus status;

    public EventPeriod period;

    public GameStats() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    public GameStats(Parcel in) {
        elapsedMinutes = in.readInt();
        elapsedSeconds = in.readInt();
        // Enums travel as Serializable, so a null status or period reads back as null.
        status = (EventStatus) in.readSerializable();
        period = (EventPeriod) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(elapsedMinutes);
        dest.writeInt(elapsedSeconds);
        dest.writeSerializable(status);
        dest.writeSerializable(period);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GameStats> CREATOR = new Parcelable.Creator<GameStats>() {
        @Override
        public GameStats createFromParcel(Parcel in) {
            return new GameStats(in);
        }

        @Override
        public GameStats[] newArray(int size) {
            return new GameStats[size];
        }
    };

    @Override
    public int hashCode() {
        int result = elapsedMinutes;
        result = 31 * result + elapsedSeconds;
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (period != null ? period.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than GameStats.class, so subclasses can call super.equals with an
        // instance of their own class.
        if (o == null || getClass() != o.getClass()) return false;

        GameStats that = (GameStats) o;
        return elapsedMinutes == that.elapsedMinutes
                && elapsedSeconds == that.elapsedSeconds
                && status == that.status
                && period == that.period;
    }
}
