package com.melrera.elreno.fan360.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.alias.LoyaltyAlias;
import com.melrera.elreno.fan360.alias.LoyaltyAliasTypeCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A loyalty card linked to a customer. A new card is sent with the alias it was scanned or typed
 * in by and no id; the server replies with the stored card, its id and how to display it.
 */
public class CustomerLoyaltyCard implements Parcelable {

    public String id;

    public String customerId;

    public List<LoyaltyAlias> aliases = new ArrayList<>();

    public LoyaltyCardDisplay displays;

    public CustomerLoyaltyCard() {
    }

    /**
     * A card identified by one alias. id is null for a card not yet stored.
     */
    public CustomerLoyaltyCard(LoyaltyAliasTypeCode aliasType, String id, String aliasValue) {
        this.id = id;
        this.aliases.add(new LoyaltyAlias(aliasType, aliasValue));
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected CustomerLoyaltyCard(Parcel in) {
        this.id = in.readString();
        this.customerId = in.readString();
        this.aliases = in.createTypedArrayList(LoyaltyAlias.CREATOR);
        this.displays = in.readParcelable(LoyaltyCardDisplay.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.customerId);
        dest.writeTypedList(this.aliases);
        dest.writeParcelable(this.displays, flags);
    }

    public static final Parcelable.Creator<CustomerLoyaltyCard> CREATOR = new Parcelable.Creator<CustomerLoyaltyCard>() {
        @Override
        public CustomerLoyaltyCard createFromParcel(Parcel in) {
            return new CustomerLoyaltyCard(in);
        }

        @Override
        public CustomerLoyaltyCard[] newArray(int size) {
            return new CustomerLoyaltyCard[size];
        }
    };

    /**
     * Compares every field, so a card read back from a Parcel equals the one it was written from.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || CustomerLoyaltyCard.class != o.getClass()) return false;

        CustomerLoyaltyCard that = (CustomerLoyaltyCard) o;
        return Objects.equals(id, that.id)
                && Objects.equals(customerId, that.customerId)
                && Objects.equals(aliases, that.aliases)
                && Objects.equals(displays, that.displays);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, customerId, aliases, displays);
    }
}
