/*
 * Holds a gallery photo's id and deletable flag and passes them between Android components as a
 * Parcel. Both fields are read only through getters.
 */
package com.melrera.fan360;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo of a gallery. Only a deletable photo may be removed on the server.
 */
public class Photo implements Parcelable {

    private String id;

    private boolean deletable;

    public Photo() {
    }

    /**
     * Reads id and then the flag as a byte, in the order writeToParcel writes them. Any nonzero
     * byte reads as true.
     */
    public Photo(Parcel in) {
        id = in.readString();
        deletable = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public boolean isDeletable() {
        return deletable;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // The flag travels as one byte, 1 or 0.
        dest.writeByte((byte) (deletable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
