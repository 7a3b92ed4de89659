package com.melrera.elreno.fan360.config.viewDescriptor;

import com.melrera.elreno.fan360.common.Broadcast;

import java.util.Objects;

/**
 * Radio card (ViewType.RADIO): the broadcast to play and the station logo. A disabled card shows
 * disabledText instead of the play control; notInLocationText is shown when the listener is
 * outside the broadcast area.
 */
public class RadioDescriptor extends ViewDescriptor{
    public Broadcast broadcast;
    public String logo;
    public boolean disabled;
    public String disabledText;
    public String notInLocationText;

    public RadioDescriptor() {
    }

    @Override
    public boolean hasValidData() {
        return broadcast != null && broadcast.hasValidData();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||RadioDescriptor.class != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        RadioDescriptor that = (RadioDescriptor) o;
        return this.disabled == that.disabled
                && Objects.equals(this.broadcast,that.broadcast)
                && Objects.equals(this.logo,that.logo)
                && Objects.equals(this.disabledText,that.disabledText)
                && Objects.equals(this.notInLocationText,that.notInLocationText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.broadcast,this.logo,this.disabled,this.disabledText,this.notInLocationText);
    }
}
