package com.melrera.elreno.fan360.config.viewDescriptor;

import com.melrera.elreno.fan360.common.Asset;

import java.util.Objects;

/**
 * An event in a schedule list; the inherited name is the event's name. A stat event shows its two
 * teams through versus, other events their image. favoriteable tells whether the user may favorite
 * it.
 */
public class EventDescriptor extends BaseScheduleEntryDescriptor{
    public String location;
    public Asset image;
    public VersusMetadata versus;
    public boolean favoriteable;

    public EventDescriptor() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||EventDescriptor.class != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        EventDescriptor that = (EventDescriptor) o;
        return this.favoriteable == that.favoriteable
                && Objects.equals(this.location,that.location)
                && Objects.equals(this.image,that.image)
                && Objects.equals(this.versus,that.versus);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.location,this.image,this.versus,this.favoriteable);
    }
}
