package com.melrera.elreno.fan360.config;

import com.melrera.elreno.fan360.config.viewDescriptor.BaseScheduleEntryDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;
import com.melrera.elreno.fan360.enums.PagingDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One page of a schedule. ordinality is the index of the event to scroll to, link is the
 * add-to-calendar target and pagingDirection tells in which directions more pages exist.
 */
public class ScheduleConfig{
    public List<BaseScheduleEntryDescriptor> events = new ArrayList<>();
    public int ordinality;
    public NavigableDescriptor link;
    public PagingDirection pagingDirection;

    public ScheduleConfig() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||ScheduleConfig.class != o.getClass()){

            return false;
        }
        ScheduleConfig that = (ScheduleConfig) o;
        return this.ordinality == that.ordinality
                && Objects.equals(this.events,that.events)
                && Objects.equals(this.link,that.link)
                && this.pagingDirection == that.pagingDirection;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.events,this.ordinality,this.link,this.pagingDirection);
    }
}
