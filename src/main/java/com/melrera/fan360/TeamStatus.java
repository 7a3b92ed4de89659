package com.melrera.fan360;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the per-sport status of one team in a game. It has no state of its own; subclasses
 * parcel, hash and compare their fields after calling super.
 */
public class TeamStatus implements Parcelable {

    public TeamStatus() {
    }

    public TeamStatus(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TeamStatus> CREATOR = new Parcelable.Creator<TeamStatus>() {
        @Override
        public TeamStatus createFromParcel(Parcel in) {
            return new TeamStatus(in);
        }

        @Override
        public TeamStatus[] newArray(int size) {
            return new TeamStatus[size];
        }
    };

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than TeamStatus.class, so subclasses can call super.equals with an
        // instance of their own class.
        return o != null && getClass() == o.getClass();
    }
}
