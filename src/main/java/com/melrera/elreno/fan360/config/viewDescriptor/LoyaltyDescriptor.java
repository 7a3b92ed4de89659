/*
 * Holds one loyalty card's display data: a localized name, the owning customer, header images and
 * colors, labelled fields, a barcode and the useAnimation flag. It travels between Android
 * components as a Parcelable, writing its own fields after the base descriptor's and reading them
 * back in the same order. hasValidData needs only an id and a field list, so a card with no name,
 * images or barcode still counts as valid. Equality and hashing cover every field on top of the
 * base.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;

import com.melrera.elreno.fan360.common.Asset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A loyalty card of the user (ViewType.LOYALTY_CARD): its name, the customer it belongs to, the
 * header background and optional person image, colors, labelled fields and barcode. useAnimation
 * replaces the header background with the brand's loyalty animation.
 */
public class LoyaltyDescriptor extends ViewDescriptor{
    /**
     * Starts as an empty map because the Parcel constructor fills it in place with readMap instead
     * of assigning a new one.
     */
    public Map<String,String> name = new HashMap<>();
    public String customerId;
    public Asset backgroundImage;
    public Asset personImage;
    public String hexBackgroundColor;
    public String hexTextColor;
    /**
     * A null list written by writeTypedList comes back as null from createTypedArrayList, which
     * hasValidData then rejects.
     */
    public List<FieldDescriptor> fields = new ArrayList<>();
    public BarcodeDescriptor barcode;
    public boolean useAnimation;

    public LoyaltyDescriptor() {
    }

    @Override
    public boolean hasValidData() {
        // An empty fields list still passes; only a null id or a null list fails.
        return id != null && fields != null;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||LoyaltyDescriptor.class != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        LoyaltyDescriptor that = (LoyaltyDescriptor) o;
        return this.useAnimation == that.useAnimation
                && Objects.equals(this.name,that.name)
                && Objects.equals(this.customerId,that.customerId)
                && Objects.equals(this.backgroundImage,that.backgroundImage)
                && Objects.equals(this.personImage,that.personImage)
                && Objects.equals(this.hexBackgroundColor,that.hexBackgroundColor)
                && Objects.equals(this.hexTextColor,that.hexTextColor)
                && Objects.equals(this.fields,that.fields)
                && Objects.equals(this.barcode,that.barcode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.name,this.customerId,this.backgroundImage,this.personImage,this.hexBackgroundColor
                ,this.hexTextColor,this.fields,this.barcode,this.useAnimation);
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        super.writeToParcel(dest,flags);
        dest.writeMap(this.name);
        dest.writeString(this.customerId);
        dest.writeParcelable(this.backgroundImage,flags);
        dest.writeParcelable(this.personImage,flags);
        dest.writeString(this.hexBackgroundColor);
        dest.writeString(this.hexTextColor);
        dest.writeTypedList(this.fields);
        dest.writeParcelable(this.barcode,flags);
        // The flag goes as one byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte((byte) (this.useAnimation ? 1 : 0));
    }

    protected LoyaltyDescriptor(Parcel in) {
        super(in);
        // Field initializers have already run once super(in) returns, so name is the empty map
        // here and readMap fills it in place.
        in.readMap(this.name,String.class.getClassLoader());
        this.customerId = in.readString();
        this.backgroundImage = in.readParcelable(Asset.class.getClassLoader());
        this.personImage = in.readParcelable(Asset.class.getClassLoader());
        this.hexBackgroundColor = in.readString();
        this.hexTextColor = in.readString();
        this.fields = in.createTypedArrayList(FieldDescriptor.CREATOR);
        this.barcode = in.readParcelable(BarcodeDescriptor.class.getClassLoader());
        this.useAnimation = in.readByte() != 0;
    }

    public static final Creator<LoyaltyDescriptor> CREATOR = new Creator<LoyaltyDescriptor>(){
        @Override
        public LoyaltyDescriptor createFromParcel(Parcel source) {
            return new LoyaltyDescriptor(source);
        }

        @Override
        public LoyaltyDescriptor[] newArray(int size) {
            return new LoyaltyDescriptor[size];
        }
    };
}
