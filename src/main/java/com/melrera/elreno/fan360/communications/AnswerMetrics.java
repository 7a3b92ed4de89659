/*
 * Wraps a single whole-number percentage and passes it through a Parcel as one int. Equality and
 * hashing both rest on that one value alone.
 */
package com.melrera.elreno.fan360.communications;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Results of one answer: the share of responses that picked it, as a whole percentage.
 */
public class AnswerMetrics implements Parcelable {

    public int displayPercentage;

    public AnswerMetrics() {
    }

    /**
     * Reads the one int that writeToParcel writes, so the two methods always stay in step.
     */
    protected AnswerMetrics(Parcel in) {
        this.displayPercentage = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.displayPercentage);
    }

    public static final Parcelable.Creator<AnswerMetrics> CREATOR = new Parcelable.Creator<AnswerMetrics>() {
        @Override
        public AnswerMetrics createFromParcel(Parcel in) {
            return new AnswerMetrics(in);
        }

        @Override
        public AnswerMetrics[] newArray(int size) {
            return new AnswerMetrics[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || AnswerMetrics.class != o.getClass()) return false;

        AnswerMetrics that = (AnswerMetrics) o;
        return displayPercentage == that.displayPercentage;
    }

    @Override
    public int hashCode() {
        // Returns the percentage itself, so an answer at 42 hashes to 42, which stays consistent
        // with equals.
        return displayPercentage;
    }
}
