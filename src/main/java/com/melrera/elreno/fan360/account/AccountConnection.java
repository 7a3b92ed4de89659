/*
 * Models one social-provider link of an account and carries it across a Parcel, where Account
 * rebuilds its connections list through CREATOR. The Parcel constructor and writeToParcel must
 * keep the same field order. Equality covers all three fields, so two links to the same provider
 * with different ids are not equal.
 */
package com.melrera.elreno.fan360.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.AccountConnectionTokenProviderTypeCode;

import java.util.Objects;

/**
 * A social provider linked to the account. sourceUserName is the user's name at that provider.
 */
public class AccountConnection implements Parcelable {

    public String id;

    public String sourceUserName;

    /**
     * Account.getConnectionByType matches on this term's key, so a connection with a null
     * tokenProvider is never found by provider.
     */
    public ReferenceTerm<AccountConnectionTokenProviderTypeCode> tokenProvider;

    public AccountConnection() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected AccountConnection(Parcel in) {
        this.id = in.readString();
        this.sourceUserName = in.readString();
        // The nested term is read with ReferenceTerm's class loader; a null written by
        // writeParcelable reads back as null.
        this.tokenProvider = in.readParcelable(ReferenceTerm.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.sourceUserName);
        dest.writeParcelable(this.tokenProvider, flags);
    }

    public static final Parcelable.Creator<AccountConnection> CREATOR = new Parcelable.Creator<AccountConnection>() {
        @Override
        public AccountConnection createFromParcel(Parcel in) {
            return new AccountConnection(in);
        }

        @Override
        public AccountConnection[] newArray(int size) {
            return new AccountConnection[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || AccountConnection.class != o.getClass()) return false;

        AccountConnection that = (AccountConnection) o;
        return Objects.equals(id, that.id)
                && Objects.equals(sourceUserName, that.sourceUserName)
                && Objects.equals(tokenProvider, that.tokenProvider);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, sourceUserName, tokenProvider);
    }
}
