/*
 * Holds one channel/value pair of the account's opt-ins and carries it across a Parcel inside
 * Account's optIns list. Account.getOptInByType returns the first entry whose channel key matches.
 * Account.setOptInByType changes only that entry's optInValue, or adds a new OptIn through the
 * two-enum constructor when no entry matches.
 */
package com.melrera.elreno.fan360.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.OptInChannelTypeCode;
import com.melrera.elreno.fan360.enums.OptInValueTypeCode;

import java.util.Objects;

/**
 * The account's answer for one opt-in channel.
 */
public class OptIn implements Parcelable {

    public ReferenceTerm<OptInChannelTypeCode> optInChannel;

    public ReferenceTerm<OptInValueTypeCode> optInValue;

    public OptIn() {
    }

    /**
     * Wraps each enum in a new ReferenceTerm. Account.setOptInByType builds this form when the
     * account has no entry for the channel yet.
     */
    public OptIn(OptInChannelTypeCode channel, OptInValueTypeCode value) {
        this.optInChannel = new ReferenceTerm<>(channel);
        this.optInValue = new ReferenceTerm<>(value);
    }

    /**
     * Reads in the order writeToParcel writes: channel, then value.
     */
    protected OptIn(Parcel in) {
        this.optInChannel = in.readParcelable(ReferenceTerm.class.getClassLoader());
        this.optInValue = in.readParcelable(ReferenceTerm.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.optInChannel, flags);
        dest.writeParcelable(this.optInValue, flags);
    }

    public static final Parcelable.Creator<OptIn> CREATOR = new Parcelable.Creator<OptIn>() {
        @Override
        public OptIn createFromParcel(Parcel in) {
            return new OptIn(in);
        }

        @Override
        public OptIn[] newArray(int size) {
            return new OptIn[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || OptIn.class != o.getClass()) return false;

        OptIn optIn = (OptIn) o;
        // Both terms must match. An entry with the same channel but a different value is a
        // different OptIn, so changing optInValue changes equality.
        return Objects.equals(optInChannel, optIn.optInChannel) && Objects.equals(optInValue, optIn.optInValue);
    }

    @Override
    public int hashCode() {
        // Null terms count as 0. For example, a channel hash of 5 and a null value give 31 * 5 + 0
        // = 155.
        int result = optInChannel != null ? optInChannel.hashCode() : 0;
        result = 31 * result + (optInValue != null ? optInValue.hashCode() : 0);
        return result;
    }
}
