/*
 * Extends the non-stat event card with the game's date, status, period, clock, teams and favourite
 * flags, and folds them into equality, hashing and parcelling. Each method defers to the
 * superclass first. equals stops on the superclass's verdict before comparing the fields here, and
 * hashCode includes the inherited hash. writeToParcel writes the inherited fields before these,
 * and the Parcel constructor reads them back in that same order after super(in).
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;

import com.melrera.fan360.EventStatus;

import java.util.Objects;

/**
 * Event card of a game with stats (ViewType.STAT_EVENT_CARD), also the hero card of an event page:
 * the event card fields plus the date, the game state (status, period, clock, the two teams) and
 * whether the user may favorite it and has.
 */
public class StatEventCardDescriptor extends NonStatEventCardDescriptor{
    public EventDateWrapper date;
    public EventStatus status;
    public String period;
    public String clock;
    public VersusMetadata versus;
    public boolean favoriteable;
    public boolean favorited;

    public StatEventCardDescriptor() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||StatEventCardDescriptor.class != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        StatEventCardDescriptor that = (StatEventCardDescriptor) o;
        return this.favoriteable == that.favoriteable
                && this.favorited == that.favorited
                && Objects.equals(this.date,that.date)
                && this.status == that.status
                && Objects.equals(this.period,that.period)
                && Objects.equals(this.clock,that.clock)
                && Objects.equals(this.versus,that.versus);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.date,this.status,this.period,this.clock,this.versus,this.favoriteable,this.favorited);
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        super.writeToParcel(dest,flags);
        dest.writeParcelable(this.date,flags);
        // Status goes as its ordinal, or -1 when null, and is read back through
        // EventStatus.values(), so both sides need the same constant order.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeString(this.period);
        dest.writeString(this.clock);
        dest.writeParcelable(this.versus,flags);
        // Each boolean travels as one byte, 1 for true; the reader treats any nonzero byte as
        // true.
        dest.writeByte((byte) (this.favoriteable ? 1 : 0));
        dest.writeByte((byte) (this.favorited ? 1 : 0));
    }

    protected StatEventCardDescriptor(Parcel in) {
        super(in);
        // A null date or null teams written with writeParcelable come back as null from
        // readParcelable.
        this.date = in.readParcelable(EventDateWrapper.class.getClassLoader());
        int tmpStatus = in.readInt();
        this.status = tmpStatus == -1 ? null : EventStatus.values()[tmpStatus];
        this.period = in.readString();
        this.clock = in.readString();
        this.versus = in.readParcelable(VersusMetadata.class.getClassLoader());
        this.favoriteable = in.readByte() != 0;
        this.favorited = in.readByte() != 0;
    }

    /**
     * Declaring a CREATOR on this class is what lets a parcelled card come back as a
     * StatEventCardDescriptor rather than as its parent type.
     */
    public static final Creator<StatEventCardDescriptor> CREATOR = new Creator<StatEventCardDescriptor>(){
        @Override
        public StatEventCardDescriptor createFromParcel(Parcel source) {
            return new StatEventCardDescriptor(source);
        }

        @Override
        public StatEventCardDescriptor[] newArray(int size) {
            return new StatEventCardDescriptor[size];
        }
    };
}
