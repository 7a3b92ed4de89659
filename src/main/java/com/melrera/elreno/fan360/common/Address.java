/*
 * Models a postal address of an account and carries it across a Parcel in Account's addresses
 * list. Account.getPreferredAddress looks for the preferred flag and returns the first address
 * that has it set.
 */
package com.melrera.elreno.fan360.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A postal address of an account. A new address has no id until the server stores it.
 */
public class Address implements Parcelable {

    public String id;

    public String postalCode;

    public boolean preferred;

    public Address() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Address(Parcel in) {
        this.id = in.readString();
        this.postalCode = in.readString();
        // The flag travels as one byte, written as 1 or 0, and any non-zero byte reads back as
        // true.
        this.preferred = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.postalCode);
        dest.writeByte((byte) (this.preferred ? 1 : 0));
    }

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Address.class != o.getClass()) return false;

        Address address = (Address) o;
        // preferred takes part in equality and hash. Flipping it makes the address unequal to an
        // unchanged copy, and changes its hash while it sits in a hash-based collection.
        return preferred == address.preferred
                && Objects.equals(id, address.id)
                && Objects.equals(postalCode, address.postalCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, postalCode, preferred);
    }
}
