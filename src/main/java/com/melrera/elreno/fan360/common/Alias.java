/*
 * Adds an event-alias type to the value held by BaseAlias and makes the pair Parcelable. Equality
 * and hash combine BaseAlias's value with the type term, so both the value and its type identify
 * an alias.
 */
package com.melrera.elreno.fan360.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.alias.BaseAlias;
import com.melrera.elreno.fan360.enums.AliasTypeCode;

import java.util.Objects;

/**
 * A typed alias of an event, e.g. its id in the stats system or its ticketing URL.
 */
public class Alias extends BaseAlias implements Parcelable {

    public ReferenceTerm<AliasTypeCode> type;

    public Alias() {
    }

    /**
     * Reads in the order writeToParcel writes: value, then type.
     */
    protected Alias(Parcel in) {
        this.value = in.readString();
        // type is rebuilt with ReferenceTerm's class loader; a null term written by
        // writeParcelable reads back as null.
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

    public static final Parcelable.Creator<Alias> CREATOR = new Parcelable.Creator<Alias>() {
        @Override
        public Alias createFromParcel(Parcel in) {
            return new Alias(in);
        }

        @Override
        public Alias[] newArray(int size) {
            return new Alias[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means an Alias never equals a LoyaltyAlias or any other BaseAlias
        // subclass, even with the same value.
        if (o == null || Alias.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Alias alias = (Alias) o;
        return Objects.equals(type, alias.type);
    }

    @Override
    public int hashCode() {
        // The value's hash (0 when null) is multiplied by 31 and the type's hash is added, so a
        // null value and a null type give 0.
        int result = super.hashCode();
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
