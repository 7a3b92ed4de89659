/*
 * Holds the fields that find and describe one image, and carries them across Android components
 * through a Parcel. The Parcel constructor and writeToParcel handle the same seven fields in the
 * same order, and CREATOR rebuilds an instance from that stream. A field added to one of them must
 * be added at the same place in the other, or every field after it is read from the wrong slot.
 * equals and hashCode use the same seven fields.
 */
package com.melrera.elreno.fan360.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.enums.AssetTypeCode;

import java.util.Objects;

/**
 * An image reference. The image is found through externalLink, else through the content asset
 * externalId, else (for an ICON asset) through the bundled icon name.
 */
public class Asset implements Parcelable {

    public String id;

    public String externalId;

    public String externalLink;

    public String icon;

    public String contentType;

    public ReferenceTerm<AssetTypeCode> type;

    /**
     * Shown cropped to a circle.
     */
    public boolean circular;

    public Asset() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Asset(Parcel in) {
        this.id = in.readString();
        this.externalId = in.readString();
        this.externalLink = in.readString();
        this.icon = in.readString();
        this.contentType = in.readString();
        // writeParcelable records a null type as null, so an asset without a type comes back with
        // type null.
        this.type = in.readParcelable(ReferenceTerm.class.getClassLoader());
        // The boolean travels as a byte, 1 for true and 0 for false, to match the write below.
        this.circular = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.externalId);
        dest.writeString(this.externalLink);
        dest.writeString(this.icon);
        dest.writeString(this.contentType);
        dest.writeParcelable(this.type, flags);
        dest.writeByte((byte) (this.circular ? 1 : 0));
    }

    public static final Parcelable.Creator<Asset> CREATOR = new Parcelable.Creator<Asset>() {
        @Override
        public Asset createFromParcel(Parcel in) {
            return new Asset(in);
        }

        @Override
        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to a plain Asset, even with the same fields.
        if (o == null || getClass() != o.getClass()) return false;

        Asset asset = (Asset) o;
        return circular == asset.circular
                && Objects.equals(id, asset.id)
                && Objects.equals(externalId, asset.externalId)
                && Objects.equals(externalLink, asset.externalLink)
                && Objects.equals(icon, asset.icon)
                && Objects.equals(contentType, asset.contentType)
                && Objects.equals(type, asset.type);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal assets always give equal
        // hashes.
        return Objects.hash(id, externalId, externalLink, icon, contentType, type, circular);
    }
}
