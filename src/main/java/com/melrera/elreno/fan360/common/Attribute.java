/*
 * Holds one attribute: a typed code and its string value. The Parcel constructor reads back the
 * two fields in the order writeToParcel writes them, and CREATOR rebuilds an instance from that
 * stream. equals and hashCode both use exactly these two fields.
 */
package com.melrera.elreno.fan360.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.enums.AttributeTypeCode;

import java.util.Objects;

/**
 * A typed value attached to an event.
 */
public class Attribute implements Parcelable {

    public ReferenceTerm<AttributeTypeCode> type;

    public String value;

    public Attribute() {
    }

    /**
     * Reads in the order writeToParcel writes: type, then value.
     */
    protected Attribute(Parcel in) {
        this.type = in.readParcelable(ReferenceTerm.class.getClassLoader());
        this.value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.type, flags);
        dest.writeString(this.value);
    }

    public static final Parcelable.Creator<Attribute> CREATOR = new Parcelable.Creator<Attribute>() {
        @Override
        public Attribute createFromParcel(Parcel in) {
            return new Attribute(in);
        }

        @Override
        public Attribute[] newArray(int size) {
            return new Attribute[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a subclass instance never equals an Attribute.
        if (o == null || Attribute.class != o.getClass()) return false;

        Attribute attribute = (Attribute) o;
        return Objects.equals(type, attribute.type) && Objects.equals(value, attribute.value);
    }

    @Override
    public int hashCode() {
        // A null field counts as 0. For example, with type null and value "x" the result is 31 * 0
        // + "x".hashCode(), which is 120.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }
}
