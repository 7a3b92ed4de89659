package com.melrera.elreno.fan360.config.viewDescriptor;

import com.melrera.elreno.fan360.common.UUIDProvider;
import com.melrera.elreno.fan360.enums.EventWidgetTypeCode;
import com.melrera.fan360.EventStatus;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

/**
 * One entry of a schedule list; the entry itself is the target opened when it is tapped.
 * eventType picks the card it is shown with, date and time are shown through their wrappers, and
 * period and clock describe a live or finished game.
 */
public abstract class BaseScheduleEntryDescriptor extends NavigableDescriptor implements Comparable<BaseScheduleEntryDescriptor>,UUIDProvider{
    public EventWidgetTypeCode eventType;
    public EventDateWrapper date;
    public EventDateWrapper time;
    public boolean live;
    public EventStatus status;
    public String period;
    public String clock;
    public NavigableDescriptor ticketsLink;
    public boolean favorited;

    public BaseScheduleEntryDescriptor() {
    }

    /**
     * A stable id derived from the entry id, so the same entry keeps its adapter id across pages.
     */
    @Override
    public long getUUID() {
        if(id == null){

            return 0;
        }
        return UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
    }

    /**
     * Orders entries by start: the start time when known, otherwise the start day. Entries without
     * any start come last.
     */
    @Override
    public int compareTo(BaseScheduleEntryDescriptor other) {
        Date mine = getStart(this);
        Date theirs = getStart(other);
        if(mine == null || theirs == null){

            return mine == theirs ? 0 : (mine == null ? 1 : -1);
        }
        return mine.compareTo(theirs);
    }

    private static Date getStart(BaseScheduleEntryDescriptor entry) {
        if(entry == null || entry.date == null){

            return null;
        }
        return entry.date.startDateTime != null ? entry.date.startDateTime : entry.date.startDate;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||getClass() != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        BaseScheduleEntryDescriptor that = (BaseScheduleEntryDescriptor) o;
        return this.live == that.live
                && this.favorited == that.favorited
                && this.eventType == that.eventType
                && Objects.equals(this.date,that.date)
                && Objects.equals(this.time,that.time)
                && this.status == that.status
                && Objects.equals(this.period,that.period)
                && Objects.equals(this.clock,that.clock)
                && Objects.equals(this.ticketsLink,that.ticketsLink);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.eventType,this.date,this.time,this.live,this.status,this.period,this.clock
                ,this.ticketsLink,this.favorited);
    }
}
