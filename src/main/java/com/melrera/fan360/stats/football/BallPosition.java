/*
 * Records where the football sits on the field as a side string and a yard line, and carries it
 * through an Android Parcel with the string first and the yard line behind a presence byte.
 */
package com.melrera.fan360.stats.football;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class BallPosition implements Parcelable {
    public String side;
    public Integer yardLine;

    public BallPosition() {
    }

    public BallPosition(Parcel in) {
        side = in.readString();
        // A zero byte means yardLine was written as null, which keeps null distinct from a yard
        // line of 0.
        if (in.readByte() == 0) {
            yardLine = null;
        } else {
            yardLine = in.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(side);
        if (yardLine == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(yardLine);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BallPosition> CREATOR = new Parcelable.Creator<BallPosition>() {
        @Override
        public BallPosition createFromParcel(Parcel in) {
            return new BallPosition(in);
        }

        @Override
        public BallPosition[] newArray(int size) {
            return new BallPosition[size];
        }
    };

    @Override
    public int hashCode() {
        int result = (side != null ? side.hashCode() : 0);
        // For example, side null and yardLine 25 give 31 * 0 + 25 = 25.
        result = 31 * result + (yardLine != null ? yardLine.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || BallPosition.class != o.getClass()) return false;

        BallPosition that = (BallPosition) o;
        // Both fields use Objects.equals, so two null values count as equal.
        return !(!Objects.equals(side, that.side) ||
                !Objects.equals(yardLine, that.yardLine));
    }
}
