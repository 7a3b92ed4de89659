/*
 * Groups favorite teams under a title, passes the group between Android components as a Parcel,
 * and compares groups by title and team list. The teams list is written with writeTypedList and
 * rebuilt through RelatedOrgFavorite.CREATOR, so each team parcels its own fields.
 */
package com.melrera.elreno.fan360.organization;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Teams listed under one title on a favorites page.
 */
public class RelatedOrgFavoriteGroup implements Parcelable {

    public String groupTitle;

    /**
     * Starts empty. The Parcel constructor replaces it with the list read back, which is null when
     * a null list was written.
     */
    public List<RelatedOrgFavorite> teams = new ArrayList<>();

    public RelatedOrgFavoriteGroup() {
    }

    /**
     * Reads in the order writeToParcel writes: groupTitle, then teams.
     */
    protected RelatedOrgFavoriteGroup(Parcel in) {
        this.groupTitle = in.readString();
        this.teams = in.createTypedArrayList(RelatedOrgFavorite.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupTitle);
        dest.writeTypedList(this.teams);
    }

    public static final Parcelable.Creator<RelatedOrgFavoriteGroup> CREATOR = new Parcelable.Creator<RelatedOrgFavoriteGroup>() {
        @Override
        public RelatedOrgFavoriteGroup createFromParcel(Parcel in) {
            return new RelatedOrgFavoriteGroup(in);
        }

        @Override
        public RelatedOrgFavoriteGroup[] newArray(int size) {
            return new RelatedOrgFavoriteGroup[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || RelatedOrgFavoriteGroup.class != o.getClass()) return false;

        RelatedOrgFavoriteGroup that = (RelatedOrgFavoriteGroup) o;
        // List equality goes element by element in order using RelatedOrgFavorite.equals, so the
        // same teams in another order make two groups unequal.
        return Objects.equals(groupTitle, that.groupTitle) && Objects.equals(teams, that.teams);
    }

    @Override
    public int hashCode() {
        int result = groupTitle != null ? groupTitle.hashCode() : 0;
        // A null title or a null teams list adds 0; e.g. a group with both null hashes to 0.
        result = 31 * result + (teams != null ? teams.hashCode() : 0);
        return result;
    }
}
