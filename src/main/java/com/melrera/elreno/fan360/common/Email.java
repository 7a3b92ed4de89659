/*
 * Holds one address with its type code and a preferred flag, and passes them through a Parcel. The
 * Parcel constructor must read type, preferred and email in the same order writeToParcel writes
 * them. equals and hashCode cover all three fields.
 */
package com.melrera.elreno.fan360.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.enums.EmailTypeCode;

import java.util.Objects;

/**
 * An email address of an account.
 */
public class Email implements Parcelable {

    public ReferenceTerm<EmailTypeCode> type;

    public boolean preferred;

    public String email;

    public Email() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Email(Parcel in) {
        this.type = in.readParcelable(ReferenceTerm.class.getClassLoader());
        // preferred is stored as a byte, 1 or 0, matching the writeByte in writeToParcel.
        this.preferred = in.readByte() != 0;
        this.email = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.type, flags);
        dest.writeByte((byte) (this.preferred ? 1 : 0));
        dest.writeString(this.email);
    }

    public static final Parcelable.Creator<Email> CREATOR = new Parcelable.Creator<Email>() {
        @Override
        public Email createFromParcel(Parcel in) {
            return new Email(in);
        }

        @Override
        public Email[] newArray(int size) {
            return new Email[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Email.class != o.getClass()) return false;

        Email that = (Email) o;
        // preferred takes part in equality, so two entries for the same address that differ only
        // in that flag are not equal.
        return preferred == that.preferred
                && Objects.equals(type, that.type)
                && Objects.equals(email, that.email);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, preferred, email);
    }
}
