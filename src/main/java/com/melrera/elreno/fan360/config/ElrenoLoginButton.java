/*
 * Describes one login button by name, provider type and colours, and can be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order. The type enum travels as its ordinal, with -1 standing for null. hasValidData accepts a
 * button only when its type is set.
 */
package com.melrera.elreno.fan360.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.common.DataValidator;

import java.util.Objects;

public class ElrenoLoginButton implements Parcelable,DataValidator{
    public String name;
    public LoginButtonTypeCode type;
    public String backgroundColor;
    public String textColor;

    public ElrenoLoginButton() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||ElrenoLoginButton.class != o.getClass()){

            return false;
        }
        ElrenoLoginButton that = (ElrenoLoginButton) o;
        if( !Objects.equals(this.name,that.name)
                ||this.type != that.type
                ||!Objects.equals(this.backgroundColor,that.backgroundColor)
                ||!Objects.equals(this.textColor,that.textColor)){

            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name,this.type,this.backgroundColor,this.textColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        dest.writeString(this.name);
        // The ordinal is an index into LoginButtonTypeCode.values(), so reordering or inserting
        // enum constants changes which type a parcelled value decodes to.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.backgroundColor);
        dest.writeString(this.textColor);
    }

    protected ElrenoLoginButton(Parcel in) {
        this.name = in.readString();
        int tmpType = in.readInt();
        // Reverses the -1 sentinel. For example, 2 decodes to values()[2], which is GOOGLE in the
        // current enum order.
        this.type = tmpType == -1 ? null : LoginButtonTypeCode.values()[tmpType];
        this.backgroundColor = in.readString();
        this.textColor = in.readString();
    }

    /**
     * Parcel readers, including LoginButtonList, use this to rebuild buttons from a parcel.
     */
    public static final Creator<ElrenoLoginButton> CREATOR = new Creator<ElrenoLoginButton>(){
        @Override
        public ElrenoLoginButton createFromParcel(Parcel source) {
            return new ElrenoLoginButton(source);
        }

        @Override
        public ElrenoLoginButton[] newArray(int size) {
            return new ElrenoLoginButton[size];
        }
    };

    @Override
    public boolean hasValidData() {
        // Only the type is checked; name and colours may be null.
        return ( type != null);
    }
}
