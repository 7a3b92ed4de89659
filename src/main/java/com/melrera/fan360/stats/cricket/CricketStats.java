/*
 * Extends the shared team status with per-innings cricket figures, held as a map from
 * CricketEventPeriod to CricketInningsStats, and parcels that map after the superclass fields. A
 * presence byte tells a null map apart from an empty one. The map itself travels inside a Bundle.
 */
package com.melrera.fan360.stats.cricket;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.fan360.TeamStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CricketStats extends TeamStatus {

    public Map<CricketEventPeriod, CricketInningsStats> stats;

    public CricketStats() {
    }

    public CricketStats(Parcel in) {
        super(in);
        if (in.readByte() == 0) {
            stats = null;
        } else {
            stats = new HashMap<>();
            // The class loader lets the Bundle recreate the CricketInningsStats values, and the
            // map is always rebuilt as a HashMap, whatever map type was written.
            Bundle bundle = in.readBundle(CricketStats.class.getClassLoader());
            for (String key : bundle.keySet()) {
                // valueOf parses keys that were written with period.toString(), so the round trip
                // only works while toString returns a name that valueOf accepts.
                stats.put(CricketEventPeriod.valueOf(key), bundle.getParcelable(key));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (stats == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // Map entries are stored in a Bundle keyed by the period's name
            Bundle bundle = new Bundle();
            for (CricketEventPeriod period : stats.keySet()) {
                bundle.putParcelable(period.toString(), stats.get(period));
            }
            dest.writeBundle(bundle);
        }
    }

    public static final Parcelable.Creator<CricketStats> CREATOR = new Parcelable.Creator<CricketStats>() {
        @Override
        public CricketStats createFromParcel(Parcel in) {
            return new CricketStats(in);
        }

        @Override
        public CricketStats[] newArray(int size) {
            return new CricketStats[size];
        }
    };

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (stats != null ? stats.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || CricketStats.class != o.getClass()) return false;
        if (!super.equals(o)) { return false; }

        CricketStats that = (CricketStats) o;
        // Map equality compares entries only, not the map type or iteration order.
        return Objects.equals(stats, that.stats);
    }

}
