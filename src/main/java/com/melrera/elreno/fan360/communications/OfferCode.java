/*
 * OfferCode holds two strings, a value and an item id, and moves them through a Parcel in that
 * order: value first, then itemId. Both start as empty strings, but reading from a Parcel can set
 * them to null. equals and hashCode therefore treat null as a legal value, and two null fields
 * count as equal.
 */
package com.melrera.elreno.fan360.communications;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class OfferCode implements Parcelable {

    public String value = "";
    public String itemId = "";

    //region Constructor
    public OfferCode() { }
    public OfferCode(Parcel in) {
        // The read order must match writeToParcel. Swapping these lines would silently exchange
        // value and itemId.
        this.value = in.readString();
        this.itemId = in.readString();
    }
    //endregion

    //region Parcelable
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
        dest.writeString(this.itemId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OfferCode> CREATOR = new Creator<OfferCode>() {
        public OfferCode createFromParcel(Parcel in) { return new OfferCode(in); }
        public OfferCode[] newArray(int size) { return new OfferCode[size]; }
    };
    //endregion

    //region Equals & HashCode
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || OfferCode.class != o.getClass()) return false;

        OfferCode offerCode = (OfferCode) o;

        if (value != null ? !value.equals(offerCode.value) : offerCode.value != null) return false;
        return !(itemId != null ? !itemId.equals(offerCode.itemId) : offerCode.itemId != null);

    }

    @Override
    public int hashCode() {
        // Both fields feed the hash, so equal codes always hash alike.
        int result = value != null ? value.hashCode() : 0;
        result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
        return result;
    }
    //endregion
}
