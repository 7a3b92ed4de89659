/*
 * Describes where a tap leads: how to open it and the target value, a localized label, an optional
 * analytics event and a list of typed metadata entries. getMetadataforType scans that list for a
 * given type. The descriptor is parcelled after the base fields, with the enum stored as its
 * ordinal. equals uses getClass, so subclasses never equal plain instances, and the Parcel
 * constructor must read fields in the same order writeToParcel writes them.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A navigation target: how to open it (navigationType), where to go (navigationValue, a URL or
 * deep link), its localized label (name), the analytics event to send (ga) and typed metadata.
 */
public class NavigableDescriptor extends ViewDescriptor{
    public NavigationType navigationType;
    public String navigationValue;
    public Map<String,String> name = new HashMap<>();
    public GoogleAnalyticsDescriptor ga;
    public List<DescriptorMetadata> metaData = new ArrayList<>();

    public NavigableDescriptor() {
    }

    /**
     * Returns the first metadata entry of the given type, or null when there is none.
     */
    public DescriptorMetadata getMetadataforType(DescriptorMetadataType type) {
        // A null list and null entries are skipped; when several entries share the type, the
        // earliest in list order wins.
        if(metaData != null){

            for(DescriptorMetadata entry : metaData){
                if(entry != null && entry.type == type){

                    return entry;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||getClass() != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        NavigableDescriptor that = (NavigableDescriptor) o;
        return this.navigationType == that.navigationType
                && Objects.equals(this.navigationValue,that.navigationValue)
                && Objects.equals(this.name,that.name)
                && Objects.equals(this.ga,that.ga)
                && Objects.equals(this.metaData,that.metaData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.navigationType,this.navigationValue,this.name,this.ga,this.metaData);
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        super.writeToParcel(dest,flags);
        // The enum goes as its ordinal, with -1 standing for null, so reordering NavigationType's
        // constants changes which value a stored number maps to.
        dest.writeInt(this.navigationType == null ? -1 : this.navigationType.ordinal());
        dest.writeString(this.navigationValue);
        dest.writeMap(this.name);
        dest.writeParcelable(this.ga,flags);
        dest.writeTypedList(this.metaData);
    }

    protected NavigableDescriptor(Parcel in) {
        super(in);
        int tmpNavigationType = in.readInt();
        // -1 restores null; any other number indexes values(), so 1 becomes EXTERNAL_URL.
        this.navigationType = tmpNavigationType == -1 ? null : NavigationType.values()[tmpNavigationType];
        this.navigationValue = in.readString();
        // Field initializers have already run once super(in) returns, so name is the empty map
        // here and readMap fills it in place.
        in.readMap(this.name,String.class.getClassLoader());
        this.ga = in.readParcelable(GoogleAnalyticsDescriptor.class.getClassLoader());
        this.metaData = in.createTypedArrayList(DescriptorMetadata.CREATOR);
    }

    public static final Parcelable.Creator<NavigableDescriptor> CREATOR = new Parcelable.Creator<NavigableDescriptor>(){
        @Override
        public NavigableDescriptor createFromParcel(Parcel source) {
            return new NavigableDescriptor(source);
        }

        @Override
        public NavigableDescriptor[] newArray(int size) {
            return new NavigableDescriptor[size];
        }
    };
}
