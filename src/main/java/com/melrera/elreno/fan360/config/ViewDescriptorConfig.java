/*
 * Bundles a hero stat card, an ordered list of view descriptors and a link into one screen
 * configuration. equals and hashCode cover all three fields with null-safe checks. Two configs
 * match only when each field is either null in both or equal in both.
 */
package com.melrera.elreno.fan360.config;

import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.StatEventCardDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;

import java.util.List;

public class ViewDescriptorConfig{
    public StatEventCardDescriptor heroDescriptor;
    public List<ViewDescriptor> viewDescriptors;
    public NavigableDescriptor link;


    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||ViewDescriptorConfig.class != o.getClass()){

            return false;
        }
        ViewDescriptorConfig that = (ViewDescriptorConfig) o;
        if( this.heroDescriptor != null ? !this.heroDescriptor.equals(that.heroDescriptor) : that.heroDescriptor != null){

            return false;
        }
        // List equality delegates to each descriptor's own equals, so both element order and each
        // subclass's chosen fields decide the result.
        if( this.viewDescriptors != null ? !this.viewDescriptors.equals(that.viewDescriptors) : that.viewDescriptors != null){

            return false;
        }
        return this.link != null ? this.link.equals(that.link) : that.link == null;

    }

    @Override
    public int hashCode() {
        // Null fields hash to 0, and the 31-multiplier fold makes the position of each field
        // affect the hash.
        int result = this.heroDescriptor != null ? this.heroDescriptor.hashCode() : 0;
        result = 31 * result + (this.viewDescriptors != null ? this.viewDescriptors.hashCode() : 0);
        result = 31 * result + (this.link != null ? this.link.hashCode() : 0);
        return result;
    }
}
