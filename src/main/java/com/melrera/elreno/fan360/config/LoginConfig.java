/*
 * Holds the button sections shown on the login page and on the signup page, each as a list of
 * LoginButtonList. Equality compares both lists. Parcelling writes them as generic lists and reads
 * them back using LoginButtonList's class loader.
 */
package com.melrera.elreno.fan360.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LoginConfig implements Parcelable{
    public List<LoginButtonList> loginPage;
    public List<LoginButtonList> signupPage;

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||LoginConfig.class != o.getClass()){

            return false;
        }
        LoginConfig that = (LoginConfig) o;
        if( !Objects.equals(this.loginPage,that.loginPage)
                ||!Objects.equals(this.signupPage,that.signupPage)){

            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.loginPage,this.signupPage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        // writeList stores each element along with its class information, which is why the reader
        // must supply a class loader.
        dest.writeList(this.loginPage);
        dest.writeList(this.signupPage);
    }

    protected LoginConfig(Parcel in) {
        // New lists are created before reading, so after reading both fields are non-null lists,
        // even where the writer held null.
        this.loginPage = new ArrayList<LoginButtonList>();
        // Read order matches write order: the login page first, then the signup page.
        in.readList(this.loginPage,LoginButtonList.class.getClassLoader());
        this.signupPage = new ArrayList<LoginButtonList>();
        in.readList(this.signupPage,LoginButtonList.class.getClassLoader());
    }

    public LoginConfig() {
    }

    public static final Creator<LoginConfig> CREATOR = new Creator<LoginConfig>(){
        @Override
        public LoginConfig createFromParcel(Parcel source) {
            return new LoginConfig(source);
        }

        @Override
        public LoginConfig[] newArray(int size) {
            return new LoginConfig[size];
        }
    };
}
