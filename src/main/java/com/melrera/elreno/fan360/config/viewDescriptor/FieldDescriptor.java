/*
 * Holds one label and value pair and carries it across Android parcels. The parcel constructor
 * reads the two strings in the same order writeToParcel writes them, label then value. CREATOR is
 * how instances are rebuilt, including by LoyaltyDescriptor when it reads its field list with
 * createTypedArrayList.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A labelled value of a loyalty card. Known labels (such as MEMBER_NAME or CARD_NUMBER) place the
 * value in a fixed spot; otherwise the label is shown with the value.
 */
public class FieldDescriptor implements Parcelable{
    public String label;
    public String value;

    public FieldDescriptor() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||FieldDescriptor.class != o.getClass()){

            return false;
        }
        FieldDescriptor that = (FieldDescriptor) o;
        return Objects.equals(this.label,that.label)
                && Objects.equals(this.value,that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.label,this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        // A parcel holds no field names, so the Parcel constructor reads by position; a new field
        // must be added at the same place in both methods.
        dest.writeString(this.label);
        dest.writeString(this.value);
    }

    protected FieldDescriptor(Parcel in) {
        this.label = in.readString();
        this.value = in.readString();
    }

    public static final Creator<FieldDescriptor> CREATOR = new Creator<FieldDescriptor>(){
        @Override
        public FieldDescriptor createFromParcel(Parcel source) {
            return new FieldDescriptor(source);
        }

        @Override
        public FieldDescriptor[] newArray(int size) {
            return new FieldDescriptor[size];
        }
    };
}
