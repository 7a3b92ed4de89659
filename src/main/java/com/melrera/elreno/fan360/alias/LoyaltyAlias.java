/*
 * Adds a loyalty-card alias type to the value held by BaseAlias and makes the pair Parcelable, so
 * CustomerLoyaltyCard can carry its aliases list through a Parcel. The two-argument constructor
 * wraps the enum in a ReferenceTerm; CustomerLoyaltyCard uses it to build a new card from a single
 * alias value.
 */
package com.melrera.elreno.fan360.alias;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.common.ReferenceTerm;

import java.util.Objects;

/**
 * A typed alias of a loyalty card, e.g. the scanned card number.
 */
public class LoyaltyAlias extends BaseAlias implements Parcelable {

    public ReferenceTerm<LoyaltyAliasTypeCode> type;

    public LoyaltyAlias() {
    }

    public LoyaltyAlias(LoyaltyAliasTypeCode type, String value) {
        this.type = new ReferenceTerm<>(type);
        this.value = value;
    }

    /**
     * Reads in the order writeToParcel writes: value, then type.
     */
    protected LoyaltyAlias(Parcel in) {
        this.value = in.readString();
        this.type = in.readParcelable(ReferenceTerm.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
        dest.writeParcelable(this.type, flags);
    }

    public static final Parcelable.Creator<LoyaltyAlias> CREATOR = new Parcelable.Creator<LoyaltyAlias>() {
        @Override
        public LoyaltyAlias createFromParcel(Parcel in) {
            return new LoyaltyAlias(in);
        }

        @Override
        public LoyaltyAlias[] newArray(int size) {
            return new LoyaltyAlias[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || LoyaltyAlias.class != o.getClass()) return false;
        // BaseAlias.equals compares value, so two aliases are equal only when both value and type
        // match.
        if (!super.equals(o)) return false;

        LoyaltyAlias that = (LoyaltyAlias) o;
        return Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        // Starts from BaseAlias's hash of value (0 when null) and folds in type. For example, a
        // value hash of 7 and a null type give 31 * 7 = 217.
        int result = super.hashCode();
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
