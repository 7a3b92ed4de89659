/*
 * Pairs a DescriptorMetadataType with its string value and carries the pair as a Parcelable. Two
 * entries are equal when both the type and the value match, and a null on either side is allowed.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One typed value attached to a tab or a navigation target.
 */
public class DescriptorMetadata implements Parcelable{
    public DescriptorMetadataType type;
    public String value;

    public DescriptorMetadata() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||DescriptorMetadata.class != o.getClass()){

            return false;
        }
        DescriptorMetadata that = (DescriptorMetadata) o;
        // Enum identity is enough for the type, and Objects.equals lets the value be null on
        // either side.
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
        // The type is stored by ordinal with -1 for null.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        // The value follows the type, and the Parcel constructor reads them in this same order.
        dest.writeString(this.value);
    }

    protected DescriptorMetadata(Parcel in) {
        int tmpType = in.readInt();
        // Reverses the ordinal encoding. For example, TEAM_ID is the fifteenth constant, so it
        // arrives as 14 and becomes DescriptorMetadataType.values()[14]; inserting or reordering
        // constants shifts these numbers.
        this.type = tmpType == -1 ? null : DescriptorMetadataType.values()[tmpType];
        this.value = in.readString();
    }

    public static final Creator<DescriptorMetadata> CREATOR = new Creator<DescriptorMetadata>(){
        @Override
        public DescriptorMetadata createFromParcel(Parcel source) {
            return new DescriptorMetadata(source);
        }

        @Override
        public DescriptorMetadata[] newArray(int size) {
            return new DescriptorMetadata[size];
        }
    };
}
