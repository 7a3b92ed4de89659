package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

/**
 * When something happens and how to show it. startDateTime is the start instant and is null while
 * the time is not announced; startDate is the start day (a date without time, read as UTC
 * midnight); endDateTime and multiDay describe the end. format says whether the wrapper is shown
 * as a date, a time or both.
 */
public class EventDateWrapper implements Parcelable{

    public enum Format{
        DATE,
        TIME,
        DATE_TIME
    }

    public Date startDateTime;
    public Date startDate;
    public Date endDateTime;
    public boolean multiDay;
    public Format format;

    public EventDateWrapper() {
    }

    /**
     * The local midnight of the day the event starts on, used to group events by day. With a
     * start time, that day is taken in the device time zone; without one, startDate's calendar day
     * is kept as is. Null when neither is set.
     */
    public Date getLocalizedStartDate() {
        Calendar local = Calendar.getInstance();
        if(startDateTime != null){

            local.setTime(startDateTime);
        } else if(startDate != null){

            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.setTime(startDate);
            local.clear();
            local.set(utc.get(Calendar.YEAR),utc.get(Calendar.MONTH),utc.get(Calendar.DAY_OF_MONTH));
        } else{

            return null;
        }
        local.set(Calendar.HOUR_OF_DAY,0);
        local.set(Calendar.MINUTE,0);
        local.set(Calendar.SECOND,0);
        local.set(Calendar.MILLISECOND,0);
        return local.getTime();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||EventDateWrapper.class != o.getClass()){

            return false;
        }
        EventDateWrapper that = (EventDateWrapper) o;
        return this.multiDay == that.multiDay
                && Objects.equals(this.startDateTime,that.startDateTime)
                && Objects.equals(this.startDate,that.startDate)
                && Objects.equals(this.endDateTime,that.endDateTime)
                && this.format == that.format;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.startDateTime,this.startDate,this.endDateTime,this.multiDay,this.format);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        writeDate(dest,this.startDateTime);
        writeDate(dest,this.startDate);
        writeDate(dest,this.endDateTime);
        dest.writeByte((byte) (this.multiDay ? 1 : 0));
        dest.writeInt(this.format == null ? -1 : this.format.ordinal());
    }

    protected EventDateWrapper(Parcel in) {
        this.startDateTime = readDate(in);
        this.startDate = readDate(in);
        this.endDateTime = readDate(in);
        this.multiDay = in.readByte() != 0;
        int tmpFormat = in.readInt();
        this.format = tmpFormat == -1 ? null : Format.values()[tmpFormat];
    }

    /**
     * A presence flag comes before each date, so null survives the round trip.
     */
    private static void writeDate(Parcel dest,Date date) {
        dest.writeInt(date == null ? 0 : 1);
        if(date != null){

            dest.writeLong(date.getTime());
        }
    }

    private static Date readDate(Parcel in) {
        return in.readInt() == 0 ? null : new Date(in.readLong());
    }

    public static final Creator<EventDateWrapper> CREATOR = new Creator<EventDateWrapper>(){
        @Override
        public EventDateWrapper createFromParcel(Parcel source) {
            return new EventDateWrapper(source);
        }

        @Override
        public EventDateWrapper[] newArray(int size) {
            return new EventDateWrapper[size];
        }
    };
}
