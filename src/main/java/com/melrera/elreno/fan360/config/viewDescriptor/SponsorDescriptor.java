/*
 * Holds a sponsor ribbon's logo, message and metadata, and can be written to and read from a
 * Parcel. writeToParcel and the Parcel constructor must handle the fields in the same order: image
 * URL, message, metadata map, then the parent view type as an ordinal. equals and hashCode include
 * parentViewType, so the same sponsor attached to two different view types compares unequal.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Sponsor ribbon shown under a described view: a logo, a message and the analytics metadata of
 * the sponsor asset. parentViewType is set by the app to the type of the view showing the ribbon.
 */
public class SponsorDescriptor implements Parcelable{
    public String imageUrl;
    public String message;
    public Map<String,String> sponsorAssetMetadata = new HashMap<>();
    public ViewType parentViewType;

    public SponsorDescriptor() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||SponsorDescriptor.class != o.getClass()){

            return false;
        }
        SponsorDescriptor that = (SponsorDescriptor) o;
        return Objects.equals(this.imageUrl,that.imageUrl)
                && Objects.equals(this.message,that.message)
                && Objects.equals(this.sponsorAssetMetadata,that.sponsorAssetMetadata)
                && this.parentViewType == that.parentViewType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.imageUrl,this.message,this.sponsorAssetMetadata,this.parentViewType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        dest.writeString(this.imageUrl);
        dest.writeString(this.message);
        dest.writeMap(this.sponsorAssetMetadata);
        // Null is written as -1, otherwise the ordinal; VERSUS, for example, goes as 15. The
        // reader maps it back through ViewType.values(), so writer and reader must share the same
        // constant order.
        dest.writeInt(this.parentViewType == null ? -1 : this.parentViewType.ordinal());
    }

    protected SponsorDescriptor(Parcel in) {
        this.imageUrl = in.readString();
        this.message = in.readString();
        // The map was already created by its field initializer before this body runs, so readMap
        // fills it in place.
        in.readMap(this.sponsorAssetMetadata,String.class.getClassLoader());
        int tmpParentViewType = in.readInt();
        this.parentViewType = tmpParentViewType == -1 ? null : ViewType.values()[tmpParentViewType];
    }

    public static final Creator<SponsorDescriptor> CREATOR = new Creator<SponsorDescriptor>(){
        @Override
        public SponsorDescriptor createFromParcel(Parcel source) {
            return new SponsorDescriptor(source);
        }

        @Override
        public SponsorDescriptor[] newArray(int size) {
            return new SponsorDescriptor[size];
        }
    };
}
