/*
 * Groups login buttons under an optional header with its own text colour, forming one section of a
 * login or signup page. It compares by value and round-trips through a Parcel. Each button's
 * parcel code is handled by ElrenoLoginButton through its CREATOR.
 */
package com.melrera.elreno.fan360.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

public class LoginButtonList implements Parcelable{
    public List<ElrenoLoginButton> buttons;
    public String header;
    public String headerTextColor;

    public LoginButtonList() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||LoginButtonList.class != o.getClass()){

            return false;
        }
        LoginButtonList that = (LoginButtonList) o;
        // Button lists are compared element by element with ElrenoLoginButton.equals, so the order
        // of the buttons matters.
        if( !Objects.equals(this.buttons,that.buttons)
                ||!Objects.equals(this.header,that.header)
                ||!Objects.equals(this.headerTextColor,that.headerTextColor)){

            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.buttons,this.header,this.headerTextColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        // A null list is written as a marker that createTypedArrayList reads back as null. The
        // button list must stay first in both this method and the constructor.
        dest.writeTypedList(this.buttons);
        dest.writeString(this.header);
        dest.writeString(this.headerTextColor);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: buttons, header, then header colour.
     */
    protected LoginButtonList(Parcel in) {
        this.buttons = in.createTypedArrayList(ElrenoLoginButton.CREATOR);
        this.header = in.readString();
        this.headerTextColor = in.readString();
    }

    public static final Creator<LoginButtonList> CREATOR = new Creator<LoginButtonList>(){
        @Override
        public LoginButtonList createFromParcel(Parcel source) {
            return new LoginButtonList(source);
        }

        @Override
        public LoginButtonList[] newArray(int size) {
            return new LoginButtonList[size];
        }
    };
}
