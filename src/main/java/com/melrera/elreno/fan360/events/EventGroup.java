/*
 * Holds an event group with an id, name, typed reference, optional start and end dates and a
 * parent id, and carries it through Android parcels. writeToParcel and the Parcel constructor must
 * keep the same field order. equals and hashCode compare all six fields by value.
 */
package com.melrera.elreno.fan360.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.EventGroupTypeCode;

import java.util.Date;
import java.util.Objects;

public class EventGroup implements Parcelable {

    public String id;

    public String name;

    public ReferenceTerm<EventGroupTypeCode> type;

    public Date start;

    public Date end;

    public String parentId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeParcelable(this.type, flags);
        // Dates use a presence flag: 0 alone for null, otherwise 1 followed by epoch milliseconds.
        dest.writeInt(this.start == null ? 0 : 1);
        if(start != null) {
            dest.writeLong(this.start.getTime());
        }
        dest.writeInt(this.end == null ? 0 : 1);
        if(end != null) {
            dest.writeLong(this.end.getTime());
        }
        // parentId is written last and may be null; writeString accepts null.
        dest.writeString(parentId);
    }

    public EventGroup() { }

    /**
     * Reads in the write order: id, name, type, the two flagged dates, then parentId.
     */
    public EventGroup(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.type = in.readParcelable(ReferenceTerm.class.getClassLoader());
        // A flag above 0 means a long follows; otherwise the date stays null.
        if(in.readInt() > 0) {
            this.start = new Date(in.readLong());
        }
        if(in.readInt() > 0) {
            this.end = new Date(in.readLong());
        }
        this.parentId = in.readString();

    }

    public static final Parcelable.Creator<EventGroup> CREATOR = new Parcelable.Creator<EventGroup>() {
        @Override
        public EventGroup createFromParcel(Parcel in) {
            return new EventGroup(in);
        }

        @Override
        public EventGroup[] newArray(int size) {
            return new EventGroup[size];
        }
    };

    @Override
    public int hashCode() {
        // Builds a 31-based hash over the same six fields equals compares, with null counting as
        // 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (start != null ? start.hashCode() : 0);
        result = 31 * result + (end != null ? end.hashCode() : 0);
        result = 31 * result + (parentId != null ? parentId.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means subclass instances never match, and Objects.equals treats
        // two nulls as equal.
        if (o == null || EventGroup.class != o.getClass()) return false;

        EventGroup that = (EventGroup) o;
        return Objects.equals(this.id, that.id)
            && Objects.equals(this.name, that.name)
            && Objects.equals(this.type, that.type)
            && Objects.equals(this.start, that.start)
            && Objects.equals(this.end, that.end)
            && Objects.equals(this.parentId, that.parentId);
    }
}
