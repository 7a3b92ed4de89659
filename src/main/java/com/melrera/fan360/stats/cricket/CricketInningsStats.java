/*
 * Carries one innings' score line (runs, overs, wickets and current run rate) plus a flag saying
 * whether it is the batting innings, and moves it through an Android Parcel. Each nullable number
 * is written as a presence byte, followed by the value only when it is present. The Parcel
 * constructor reads the same sequence back, so null survives the round trip.
 */
package com.melrera.fan360.stats.cricket;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class CricketInningsStats implements Parcelable {

    public Integer runs;
    public Double overs;
    public Integer wickets;
    public Double currentRunRate;
    public boolean isBattingInnings;

    public CricketInningsStats() {
    }

    /**
     * Must read in the order writeToParcel writes: runs, overs, wickets, currentRunRate, then the
     * flag byte; a zero presence byte means the value was null and no number follows it.
     */
    public CricketInningsStats(Parcel in) {
        if (in.readByte() == 0) {
            runs = null;
        } else {
            runs = in.readInt();
        }
        if (in.readByte() == 0) {
            overs = null;
        } else {
            overs = in.readDouble();
        }
        if (in.readByte() == 0) {
            wickets = null;
        } else {
            wickets = in.readInt();
        }
        if (in.readByte() == 0) {
            currentRunRate = null;
        } else {
            currentRunRate = in.readDouble();
        }
        isBattingInnings = in.readByte() != 0;
    }

    /**
     * For example, runs=null, overs=12.3, wickets=4, currentRunRate=null and batting=true write
     * byte 0, then 1 and the double 12.3, then 1 and the int 4, then 0, and finally 1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (runs == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(runs);
        }
        if (overs == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(overs);
        }
        if (wickets == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(wickets);
        }
        if (currentRunRate == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(currentRunRate);
        }
        dest.writeByte((byte) (isBattingInnings ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CricketInningsStats> CREATOR = new Parcelable.Creator<CricketInningsStats>() {
        @Override
        public CricketInningsStats createFromParcel(Parcel in) {
            return new CricketInningsStats(in);
        }

        @Override
        public CricketInningsStats[] newArray(int size) {
            return new CricketInningsStats[size];
        }
    };

    @Override
    public int hashCode() {
        // Null fields add 0, so with every number null and isBattingInnings true, each step gives
        // 31 * 0 + 0 until the last adds 1, and the hash is 1.
        int result = (runs != null ? runs.hashCode() : 0);
        result = 31 * result + (overs != null ? overs.hashCode() : 0);
        result = 31 * result + (wickets != null ? wickets.hashCode() : 0);
        result = 31 * result + (currentRunRate != null ? currentRunRate.hashCode() : 0);
        result = 31 * result + (isBattingInnings ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || CricketInningsStats.class != o.getClass()) return false;

        CricketInningsStats that = (CricketInningsStats) o;
        // The Double fields go through Objects.equals and so Double.equals, which treats two NaN
        // values as equal and 0.0 and -0.0 as different.
        return !(isBattingInnings != that.isBattingInnings ||
                !Objects.equals(runs, that.runs) ||
                !Objects.equals(overs, that.overs) ||
                !Objects.equals(wickets, that.wickets) ||
                !Objects.equals(currentRunRate, that.currentRunRate));
    }
}
