/*
 * Carries one barcode between components as a Parcelable. The type is written as its enum ordinal
 * and the value as a string, and the Parcel constructor used by CREATOR reads them back in the
 * same order.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A barcode to draw: its symbology and the encoded value.
 */
public class BarcodeDescriptor implements Parcelable{
    public BarcodeType type;
    public String value;

    public BarcodeDescriptor() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||BarcodeDescriptor.class != o.getClass()){

            return false;
        }
        BarcodeDescriptor that = (BarcodeDescriptor) o;
        return this.type == that.type
                && Objects.equals(this.value,that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.type,this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        // For example, QR_CODE is the ninth constant, so it is written as 8 and read back through
        // BarcodeType.values()[8]. Reordering the enum constants changes which constant a written
        // number maps to.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.value);
    }

    protected BarcodeDescriptor(Parcel in) {
        // Reads mirror writeToParcel exactly: the int first, then the string.
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : BarcodeType.values()[tmpType];
        this.value = in.readString();
    }

    public static final Creator<BarcodeDescriptor> CREATOR = new Creator<BarcodeDescriptor>(){
        @Override
        public BarcodeDescriptor createFromParcel(Parcel source) {
            return new BarcodeDescriptor(source);
        }

        @Override
        public BarcodeDescriptor[] newArray(int size) {
            return new BarcodeDescriptor[size];
        }
    };
}
