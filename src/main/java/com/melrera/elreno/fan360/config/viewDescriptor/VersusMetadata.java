/*
 * Carries the two teams of a game as a Parcelable, writing and reading the upper team before the
 * lower one so each Team lands in the right slot. Equality and hashing cover both teams, with null
 * matching null.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * The two teams of a game attached to an event; the app turns it into a VersusViewDescriptor to
 * show it.
 */
public class VersusMetadata implements Parcelable{
    public VersusViewDescriptor.Team upperTeam;
    public VersusViewDescriptor.Team lowerTeam;

    public VersusMetadata() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||VersusMetadata.class != o.getClass()){

            return false;
        }
        VersusMetadata that = (VersusMetadata) o;
        return Objects.equals(this.upperTeam,that.upperTeam)
                && Objects.equals(this.lowerTeam,that.lowerTeam);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.upperTeam,this.lowerTeam);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        // Each team is written as a nested Parcelable; a null team is written as null and read
        // back as null.
        dest.writeParcelable(this.upperTeam,flags);
        dest.writeParcelable(this.lowerTeam,flags);
    }

    protected VersusMetadata(Parcel in) {
        // The reading order must match the writing order; swapping these two lines would swap the
        // teams.
        this.upperTeam = in.readParcelable(VersusViewDescriptor.Team.class.getClassLoader());
        this.lowerTeam = in.readParcelable(VersusViewDescriptor.Team.class.getClassLoader());
    }

    /**
     * The CREATOR rebuilds an instance through the protected Parcel constructor.
     */
    public static final Creator<VersusMetadata> CREATOR = new Creator<VersusMetadata>(){
        @Override
        public VersusMetadata createFromParcel(Parcel source) {
            return new VersusMetadata(source);
        }

        @Override
        public VersusMetadata[] newArray(int size) {
            return new VersusMetadata[size];
        }
    };
}
