/*
 * Holds a communication's like count and the user's own like as a Parcelable. Equality covers both
 * fields, and the parcel is an int followed by a byte.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Like count of a communication and whether the current user likes it.
 */
public class CommunicationLikesDescriptor implements Parcelable{
    public int total;
    public boolean liked;

    public CommunicationLikesDescriptor() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||CommunicationLikesDescriptor.class != o.getClass()){

            return false;
        }
        CommunicationLikesDescriptor that = (CommunicationLikesDescriptor) o;
        return this.total == that.total
                && this.liked == that.liked;
    }

    @Override
    public int hashCode() {
        // A hand-written hash that agrees with equals. For example, total 12 with liked true gives
        // 31*12+1 = 373, and total 12 with liked false gives 372.
        return 31 * this.total + (this.liked ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        dest.writeInt(this.total);
        // The flag travels as one byte, and the reader accepts any nonzero byte as true.
        dest.writeByte((byte) (this.liked ? 1 : 0));
    }

    /**
     * Reads in the order written: total first, then liked.
     */
    protected CommunicationLikesDescriptor(Parcel in) {
        this.total = in.readInt();
        this.liked = in.readByte() != 0;
    }

    public static final Creator<CommunicationLikesDescriptor> CREATOR = new Creator<CommunicationLikesDescriptor>(){
        @Override
        public CommunicationLikesDescriptor createFromParcel(Parcel source) {
            return new CommunicationLikesDescriptor(source);
        }

        @Override
        public CommunicationLikesDescriptor[] newArray(int size) {
            return new CommunicationLikesDescriptor[size];
        }
    };
}
