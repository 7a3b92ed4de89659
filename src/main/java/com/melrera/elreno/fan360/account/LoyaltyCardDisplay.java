/*
 * Describes how a loyalty card's number and barcode are rendered, and carries that across a Parcel
 * as part of CustomerLoyaltyCard. Equality and hash cover all three fields, so a display read back
 * from a Parcel equals the one that was written.
 */
package com.melrera.elreno.fan360.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.config.viewDescriptor.BarcodeType;

import java.util.Objects;

/**
 * How a loyalty card is shown: the card number printed under the barcode, and the value and
 * format the barcode is drawn with.
 */
public class LoyaltyCardDisplay implements Parcelable {

    public String cardNumber;

    public String barcodeValue;

    public BarcodeType barcodeType;

    public LoyaltyCardDisplay() {
    }

    /**
     * Reads in the order writeToParcel writes. The barcode type travels as its name.
     */
    protected LoyaltyCardDisplay(Parcel in) {
        this.cardNumber = in.readString();
        this.barcodeValue = in.readString();
        String tmpBarcodeType = in.readString();
        // A null string means no type was set; a name that matches no BarcodeType constant makes
        // valueOf throw IllegalArgumentException.
        this.barcodeType = tmpBarcodeType != null ? BarcodeType.valueOf(tmpBarcodeType) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cardNumber);
        dest.writeString(this.barcodeValue);
        // Writing name() rather than the ordinal lets the read side resolve the constant with
        // valueOf, so reordering the enum does not change which type is read back.
        dest.writeString(this.barcodeType != null ? this.barcodeType.name() : null);
    }

    public static final Parcelable.Creator<LoyaltyCardDisplay> CREATOR = new Parcelable.Creator<LoyaltyCardDisplay>() {
        @Override
        public LoyaltyCardDisplay createFromParcel(Parcel in) {
            return new LoyaltyCardDisplay(in);
        }

        @Override
        public LoyaltyCardDisplay[] newArray(int size) {
            return new LoyaltyCardDisplay[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || LoyaltyCardDisplay.class != o.getClass()) return false;

        LoyaltyCardDisplay that = (LoyaltyCardDisplay) o;
        // Enum constants are singletons, so == compares barcodeType correctly, including when both
        // sides are null.
        return barcodeType == that.barcodeType
                && Objects.equals(cardNumber, that.cardNumber)
                && Objects.equals(barcodeValue, that.barcodeValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cardNumber, barcodeValue, barcodeType);
    }
}
