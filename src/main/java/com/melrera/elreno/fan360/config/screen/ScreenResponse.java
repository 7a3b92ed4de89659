package com.melrera.elreno.fan360.config.screen;

import com.melrera.elreno.fan360.common.Asset;

import java.util.Objects;

/**
 * One answer the user can pick on a screen prompt: its key, label, optional logo, and whether it
 * is selected. Responses sharing a key are selected together.
 */
public class ScreenResponse{
    public String key;
    public String name;
    public Asset asset;
    public boolean selected;

    public ScreenResponse() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||ScreenResponse.class != o.getClass()){

            return false;
        }
        ScreenResponse that = (ScreenResponse) o;
        return this.selected == that.selected
                && Objects.equals(this.key,that.key)
                && Objects.equals(this.name,that.name)
                && Objects.equals(this.asset,that.asset);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.key,this.name,this.asset,this.selected);
    }
}
