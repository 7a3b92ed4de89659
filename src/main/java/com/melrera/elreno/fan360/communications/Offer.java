/*
 * Offer is a Communication that adds three string-keyed maps (instructions, terms and prices), an
 * OfferCode, a redemption limit, and type and status reference terms. It travels between Android
 * components as a Parcel. writeToParcel appends these fields after the superclass fields, and the
 * Parcel constructor must read them back in the same order. isPurchased, isValid and isRedeemable
 * all decide their answer from the status key, and the last two also look at the redemption limit.
 * equals and hashCode compare the same set of fields and chain to the superclass.
 */
package com.melrera.elreno.fan360.communications;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;
import com.melrera.elreno.fan360.enums.OfferStatusTypeCode;
import com.melrera.elreno.fan360.enums.OfferTypeTypeCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class Offer extends Communication {

    /**
     * These maps start as the shared immutable empty map, so calling put on a default-constructed
     * Offer throws UnsupportedOperationException. Only the Parcel constructor swaps in mutable
     * HashMaps.
     */
    public Map<String, String> instructions = Collections.emptyMap();
    public Map<String, String> terms = Collections.emptyMap();
    public Map<String, Double> price = Collections.emptyMap();
    public OfferCode code;
    /**
     * The default is 0. Only the value 1 changes the outcome of isValid and isRedeemable.
     */
    public Integer customerRedemptionLimit = 0;
    public ReferenceTerm<OfferTypeTypeCode> type;
    public ReferenceTerm<OfferStatusTypeCode> offerStatus;

    //region Constructor
    public Offer() { }
    public Offer(String id, CustomerCommunicationStatusTypeCode status) {
        super(id, status);
    }
    /**
     * The superclass reads its fields first; this constructor then reads three Bundles, the code,
     * the limit, the type and the status, exactly as writeToParcel wrote them. Any change to one
     * of the two methods must be mirrored in the other.
     */
    public Offer(Parcel in) {
        super(in);

        this.instructions = new HashMap<>();
        Bundle b = in.readBundle();
        // Each Bundle is copied into a fresh HashMap, so the rebuilt maps can be changed after
        // unparceling.
        for (String key : b.keySet()) {
            this.instructions.put(key, b.getString(key));
        }
        this.terms = new HashMap<>();
        b = in.readBundle();
        for (String key : b.keySet()) {
            this.terms.put(key, b.getString(key));
        }
        this.price = new HashMap<>();
        b = in.readBundle();
        for (String key : b.keySet()) {
            this.price.put(key, b.getDouble(key));
        }
        // A class loader is passed so the Parcel can create the concrete Parcelable type it finds
        // in the stream.
        this.code = in.readParcelable(OfferCode.class.getClassLoader());
        this.customerRedemptionLimit = in.readInt();
        this.type = in.readParcelable(ReferenceTerm.class.getClassLoader());
        this.offerStatus = in.readParcelable(ReferenceTerm.class.getClassLoader());
    }
    //endregion

    // region helper methods
    public boolean isPurchased() {
        // The result is true only for REDEEMED or ORDERED. A missing status or status key gives
        // false.
        return offerStatus != null && offerStatus.key != null
                && (offerStatus.key == OfferStatusTypeCode.REDEEMED || offerStatus.key == OfferStatusTypeCode.ORDERED);
    }
    // endregion

    @Override
    public boolean isValid() {

        // The superclass rules are checked first. An offer that already fails them is invalid
        // whatever its status.
        if (!super.isValid()) {
            return false;
        }

        // An offer with no status key counts as invalid here. isRedeemable treats the same case as
        // redeemable.
        if (offerStatus == null || offerStatus.key == null) {
            return false;
        }

        // Example: limit 1 with status REDEEMED returns false; limit 2 with REDEEMED returns true;
        // limit 1 with ORDERED returns true.
        return !(offerStatus.key == OfferStatusTypeCode.REDEEMED && customerRedemptionLimit == 1);

    }

    /**
     * The rule matches the last check in isValid but ignores the superclass checks. A missing
     * status returns true, so limit 1 with a null offerStatus is still redeemable.
     */
    public boolean isRedeemable(){
        if(customerRedemptionLimit == 1) {
            if(offerStatus != null && offerStatus.key != null) {
                if(offerStatus.key == OfferStatusTypeCode.REDEEMED) {
                    return false;
                }
            }
        }
        return true;
    }

    //region Parcelable
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here sets the read order in the Parcel constructor.
        super.writeToParcel(dest, flags);
        Bundle b = new Bundle();
        for (String key : this.instructions.keySet()) {
            b.putString(key, this.instructions.get(key));
        }
        dest.writeBundle(b);
        b = new Bundle();
        for (String key : this.terms.keySet()) {
            b.putString(key, this.terms.get(key));
        }
        dest.writeBundle(b);
        b = new Bundle();
        for (String key : this.price.keySet()) {
            b.putDouble(key, this.price.get(key));
        }
        dest.writeBundle(b);
        // The nested Parcelables are written with flags 0, so the incoming flags are not passed
        // on.
        dest.writeParcelable(this.code, 0);
        dest.writeInt(customerRedemptionLimit);
        dest.writeParcelable(this.type, 0);
        dest.writeParcelable(this.offerStatus, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Offer> CREATOR = new Creator<Offer>() {
        public Offer createFromParcel(Parcel in) {
            return new Offer(in);
        }

        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };
    //endregion

    //region Equals & HashCode

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Classes are compared exactly, so an Offer never equals an instance of a subclass, even
        // when all fields match.
        if (o == null || Offer.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Offer offer = (Offer) o;

        if (instructions != null ? !instructions.equals(offer.instructions) : offer.instructions != null)
            return false;
        if (terms != null ? !terms.equals(offer.terms) : offer.terms != null)
            return false;
        if (price != null ? !price.equals(offer.price) : offer.price != null)
            return false;
        if (code != null ? !code.equals(offer.code) : offer.code != null)
            return false;
        // The Integer limits are compared by value with equals, not by reference, so boxed values
        // such as 1000 still match.
        if (customerRedemptionLimit != null ? !customerRedemptionLimit.equals(offer.customerRedemptionLimit) : offer.customerRedemptionLimit != null)
            return false;
        if (type != null ? !type.equals(offer.type) : offer.type != null)
            return false;
        return !(offerStatus != null ? !offerStatus.equals(offer.offerStatus) : offer.offerStatus != null);

    }

    @Override
    public int hashCode() {
        // The hash uses the same fields as equals, so two equal offers always give the same hash
        // code.
        int result = super.hashCode();
        result = 31 * result + (instructions != null ? instructions.hashCode() : 0);
        result = 31 * result + (terms != null ? terms.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (customerRedemptionLimit != null ? customerRedemptionLimit.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (offerStatus != null ? offerStatus.hashCode() : 0);
        return result;
    }
    //endregion
}
