package com.melrera.elreno.fan360.organization;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A team the customer can follow, with whether they do. An entry without an id stands for a group
 * header whose text is name.
 */
public class RelatedOrgFavorite implements Parcelable {

    public String id;

    public String name;

    public boolean following;

    public RelatedOrgFavorite() {
    }

    /**
     * A header entry: a name and no id.
     */
    public RelatedOrgFavorite(String name) {
        this.name = name;
    }

    /**
     * Reads in the order writeToParcel writes: id, name, following.
     */
    protected RelatedOrgFavorite(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.following = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeByte((byte) (this.following ? 1 : 0));
    }

    public static final Parcelable.Creator<RelatedOrgFavorite> CREATOR = new Parcelable.Creator<RelatedOrgFavorite>() {
        @Override
        public RelatedOrgFavorite createFromParcel(Parcel in) {
            return new RelatedOrgFavorite(in);
        }

        @Override
        public RelatedOrgFavorite[] newArray(int size) {
            return new RelatedOrgFavorite[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || RelatedOrgFavorite.class != o.getClass()) return false;

        RelatedOrgFavorite that = (RelatedOrgFavorite) o;
        return following == that.following
                && Objects.equals(id, that.id)
                && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, following);
    }
}
