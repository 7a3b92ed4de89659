/*
 * Carries a pickable organization's id, name and logo URL between Android components as a Parcel,
 * and compares it by value over all three fields. writeToParcel writes id, name and logo as
 * strings and the Parcel constructor reads them back in that order, so a new field has to go into
 * both at the same position, and into equals and hashCode.
 */
package com.melrera.elreno.fan360.organization;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * An organization that can be picked on the multisport brand page. logo is an image URL.
 */
public class RelatedOrg implements Parcelable {

    public String id;

    public String name;

    public String logo;

    public RelatedOrg() {
    }

    /**
     * Reads in the order writeToParcel writes: id, name, logo.
     */
    protected RelatedOrg(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.logo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.logo);
    }

    public static final Parcelable.Creator<RelatedOrg> CREATOR = new Parcelable.Creator<RelatedOrg>() {
        @Override
        public RelatedOrg createFromParcel(Parcel in) {
            return new RelatedOrg(in);
        }

        @Override
        public RelatedOrg[] newArray(int size) {
            return new RelatedOrg[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so an instance of a subclass never equals a RelatedOrg.
        if (o == null || RelatedOrg.class != o.getClass()) return false;

        RelatedOrg that = (RelatedOrg) o;
        return Objects.equals(id, that.id)
                && Objects.equals(name, that.name)
                && Objects.equals(logo, that.logo);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields, so an org without a logo still hashes.
        return Objects.hash(id, name, logo);
    }
}
