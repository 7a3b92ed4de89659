/*
 * Holds one number with its id and a preferred flag, and sends them through a Parcel. The Parcel
 * constructor reads id, number and preferred in the order writeToParcel writes them. equals and
 * hashCode use all three fields.
 */
package com.melrera.elreno.fan360.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A phone number of an account. A new phone has no id until the server stores it.
 */
public class Phone implements Parcelable {

    /**
     * Stays null for a phone that has not yet been stored on the server.
     */
    public String id;

    public String number;

    public boolean preferred;

    public Phone() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Phone(Parcel in) {
        this.id = in.readString();
        this.number = in.readString();
        this.preferred = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.number);
        dest.writeByte((byte) (this.preferred ? 1 : 0));
    }

    public static final Parcelable.Creator<Phone> CREATOR = new Parcelable.Creator<Phone>() {
        @Override
        public Phone createFromParcel(Parcel in) {
            return new Phone(in);
        }

        @Override
        public Phone[] newArray(int size) {
            return new Phone[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Phone.class != o.getClass()) return false;

        Phone phone = (Phone) o;
        // id is part of equality, so an unsaved copy with a null id never equals the stored phone
        // that has the same number.
        return preferred == phone.preferred
                && Objects.equals(id, phone.id)
                && Objects.equals(number, phone.number);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, number, preferred);
    }
}
