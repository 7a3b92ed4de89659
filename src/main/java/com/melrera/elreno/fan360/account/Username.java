/*
 * Models one sign-in name of an account together with the type that classifies it, and carries it
 * across a Parcel inside User's usernames list through CREATOR. equals and hashCode use both
 * fields, so the same text with a different type counts as a different username.
 */
package com.melrera.elreno.fan360.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.UsernameTypeCode;

import java.util.Objects;

/**
 * A name the account signs in with, e.g. its email address.
 */
public class Username implements Parcelable {

    public String userName;

    public ReferenceTerm<UsernameTypeCode> type;

    public Username() {
    }

    /**
     * Reads in the order writeToParcel writes: userName, then type.
     */
    protected Username(Parcel in) {
        this.userName = in.readString();
        // The term is read with ReferenceTerm's class loader; a null type written by
        // writeParcelable reads back as null.
        this.type = in.readParcelable(ReferenceTerm.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userName);
        dest.writeParcelable(this.type, flags);
    }

    public static final Parcelable.Creator<Username> CREATOR = new Parcelable.Creator<Username>() {
        @Override
        public Username createFromParcel(Parcel in) {
            return new Username(in);
        }

        @Override
        public Username[] newArray(int size) {
            return new Username[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Username.class != o.getClass()) return false;

        Username username = (Username) o;
        return Objects.equals(userName, username.userName) && Objects.equals(type, username.type);
    }

    @Override
    public int hashCode() {
        // A null userName or type counts as 0. For example, a userName hash h and a null type give
        // 31 * h.
        int result = userName != null ? userName.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
