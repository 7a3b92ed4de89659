/*
 * Carries the title, category and action of one analytics event between components as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same field order, title then
 * category then action, because a parcel holds no field names. CREATOR is what readParcelable
 * finds when NavigableDescriptor reads its ga field. Equality and hashing cover all three strings,
 * any of which may be null.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Analytics event sent when a navigation target is followed: the event title, its category and
 * the action (sent as the event label).
 */
public class GoogleAnalyticsDescriptor implements Parcelable{
    public String title;
    public String category;
    public String action;

    public GoogleAnalyticsDescriptor() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||GoogleAnalyticsDescriptor.class != o.getClass()){

            return false;
        }
        GoogleAnalyticsDescriptor that = (GoogleAnalyticsDescriptor) o;
        return Objects.equals(this.title,that.title)
                && Objects.equals(this.category,that.category)
                && Objects.equals(this.action,that.action);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.title,this.category,this.action);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        // writeString accepts null and readString returns it, so unset fields stay null after a
        // round trip.
        dest.writeString(this.title);
        dest.writeString(this.category);
        dest.writeString(this.action);
    }

    protected GoogleAnalyticsDescriptor(Parcel in) {
        this.title = in.readString();
        this.category = in.readString();
        this.action = in.readString();
    }

    public static final Creator<GoogleAnalyticsDescriptor> CREATOR = new Creator<GoogleAnalyticsDescriptor>(){
        @Override
        public GoogleAnalyticsDescriptor createFromParcel(Parcel source) {
            return new GoogleAnalyticsDescriptor(source);
        }

        @Override
        public GoogleAnalyticsDescriptor[] newArray(int size) {
            return new GoogleAnalyticsDescriptor[size];
        }
    };
}
