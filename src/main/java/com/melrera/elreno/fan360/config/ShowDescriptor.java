/*
 * A view descriptor for a show, carrying its name, image and a navigation action with analytics
 * data. getNavigableDescriptor repackages the navigation fields into a new NavigableDescriptor, so
 * hasValidData can pass them to ViewDescriptorUtils.isValidNavigation. Value equality builds on
 * the parent's equality. Parcelling writes the parent's fields first and then this class's fields,
 * and the Parcel constructor reads them back in the same order.
 */
package com.melrera.elreno.fan360.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.config.viewDescriptor.GoogleAnalyticsDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigationType;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;

import java.util.Objects;

import elreno.util.ViewDescriptorUtils;

public class ShowDescriptor extends ViewDescriptor {

    public String showName;
    public String imageUrl;
    public NavigationType navigationType;
    public String navigationValue;
    public GoogleAnalyticsDescriptor ga;

    /**
     * Builds a new object on each call, so reassigning its fields does not change this descriptor.
     * The ga object, however, is shared by reference.
     */
    public NavigableDescriptor getNavigableDescriptor() {
        NavigableDescriptor navigableDescriptor = new NavigableDescriptor();
        navigableDescriptor.navigationValue = navigationValue;
        navigableDescriptor.navigationType = navigationType;
        navigableDescriptor.ga = ga;
        return navigableDescriptor;
    }

    @Override
    public boolean hasValidData() {
        // id is inherited from the parent ViewDescriptor.
        return showName != null
                && id != null
                && ViewDescriptorUtils.isValidNavigation(getNavigableDescriptor());
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||ShowDescriptor.class != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        ShowDescriptor that = (ShowDescriptor) o;
        // navigationType holds enum constants, so comparing references is enough.
        if( !Objects.equals(this.showName,that.showName)
                ||!Objects.equals(this.imageUrl,that.imageUrl)
                ||this.navigationType != that.navigationType
                ||!Objects.equals(this.navigationValue,that.navigationValue)
                ||!Objects.equals(this.ga,that.ga)){

            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.showName,this.imageUrl,this.navigationType,this.navigationValue,this.ga);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        super.writeToParcel(dest,flags);
        dest.writeString(this.showName);
        dest.writeString(this.imageUrl);
        // Stored as the ordinal, with -1 for null. Reordering the NavigationType constants changes
        // what previously parcelled data decodes to.
        dest.writeInt(this.navigationType == null ? -1 : this.navigationType.ordinal());
        dest.writeString(this.navigationValue);
        // writeParcelable records the object's class so readParcelable can rebuild it with the
        // supplied class loader.
        dest.writeParcelable(this.ga,flags);
    }

    protected ShowDescriptor(Parcel in) {
        // The parent must read its fields first because writeToParcel wrote them first.
        super(in);
        this.showName = in.readString();
        this.imageUrl = in.readString();
        int tmpNavigationType = in.readInt();
        this.navigationType = tmpNavigationType == -1 ? null : NavigationType.values()[tmpNavigationType];
        this.navigationValue = in.readString();
        this.ga = in.readParcelable(GoogleAnalyticsDescriptor.class.getClassLoader());
    }

    public ShowDescriptor() {
    }

    /**
     * Rebuilds descriptors from a parcel through the protected constructor.
     */
    public static final Creator<ShowDescriptor> CREATOR = new Creator<ShowDescriptor>(){
        @Override
        public ShowDescriptor createFromParcel(Parcel source) {
            return new ShowDescriptor(source);
        }

        @Override
        public ShowDescriptor[] newArray(int size) {
            return new ShowDescriptor[size];
        }
    };
}
