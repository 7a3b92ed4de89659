/*
 * Shows two teams, upper and lower, each a nested Team that handles its own Parcel round trip. The
 * descriptor passes the validity check only when both teams are present. Its equality adds both
 * teams to the inherited id, type and sponsor comparison, so a change to any team field, such as
 * score or winner, makes two descriptors unequal.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.common.Asset;

import java.util.Objects;

/**
 * Two teams shown one above the other, each with its icon, score or record, and winner flag.
 */
public class VersusViewDescriptor extends ViewDescriptor{

    /**
     * One team line: name, icon, current or final score, season record, and whether it won.
     */
    public static class Team implements Parcelable{
        public String team;
        public Asset icon;
        public String score;
        public String record;
        public boolean winner;

        public Team() {
        }

        /**
         * winner is compared first as a cheap primitive; the four object fields then compare with
         * null matching null.
         */
        @Override
        public boolean equals(Object o) {
            if(this == o){

                return true;
            }
            if(o == null ||Team.class != o.getClass()){

                return false;
            }
            Team that = (Team) o;
            return this.winner == that.winner
                    && Objects.equals(this.team,that.team)
                    && Objects.equals(this.icon,that.icon)
                    && Objects.equals(this.score,that.score)
                    && Objects.equals(this.record,that.record);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.team,this.icon,this.score,this.record,this.winner);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest,int flags) {
            // The five fields go out in this order, and Team(Parcel) must read them back in the
            // same order; otherwise a score would be read into record.
            dest.writeString(this.team);
            dest.writeParcelable(this.icon,flags);
            dest.writeString(this.score);
            dest.writeString(this.record);
            // winner travels as one byte, 1 for true, and any nonzero byte reads back as true.
            dest.writeByte((byte) (this.winner ? 1 : 0));
        }

        protected Team(Parcel in) {
            this.team = in.readString();
            // The icon is read with the Asset class loader so that its nested Parcelable can be
            // rebuilt.
            this.icon = in.readParcelable(Asset.class.getClassLoader());
            this.score = in.readString();
            this.record = in.readString();
            this.winner = in.readByte() != 0;
        }

        /**
         * This CREATOR is what lets readParcelable rebuild a Team, as VersusMetadata does for both
         * of its teams.
         */
        public static final Creator<Team> CREATOR = new Creator<Team>(){
            @Override
            public Team createFromParcel(Parcel source) {
                return new Team(source);
            }

            @Override
            public Team[] newArray(int size) {
                return new Team[size];
            }
        };
    }

    public Team upperTeam;
    public Team lowerTeam;

    public VersusViewDescriptor() {
    }

    /**
     * Both team lines are needed, since the view fills both without checks.
     */
    @Override
    public boolean hasValidData() {
        return upperTeam != null && lowerTeam != null;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||VersusViewDescriptor.class != o.getClass()){

            return false;
        }
        // The inherited id, type and sponsor must match before the teams are compared.
        if(!super.equals(o)){

            return false;
        }
        VersusViewDescriptor that = (VersusViewDescriptor) o;
        return Objects.equals(this.upperTeam,that.upperTeam)
                && Objects.equals(this.lowerTeam,that.lowerTeam);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.upperTeam,this.lowerTeam);
    }
}
