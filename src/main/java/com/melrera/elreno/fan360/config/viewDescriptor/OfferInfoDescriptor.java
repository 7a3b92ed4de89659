/*
 * Holds one offer's title, description and image address as plain fields, with value equality over
 * all three. Only the title decides validity: an offer with a title but no description or image is
 * valid, and one with a null or empty title is not, whatever else it holds.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.text.TextUtils;

import java.util.Objects;

/**
 * One offer of a loyalty program shown in the connected card's carousel: title, description and
 * an optional image.
 */
public class OfferInfoDescriptor{
    public String title;
    public String description;
    public String imageUrl;

    public OfferInfoDescriptor() {
    }

    public boolean hasValidData() {
        return !TextUtils.isEmpty(title);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||OfferInfoDescriptor.class != o.getClass()){

            return false;
        }
        OfferInfoDescriptor that = (OfferInfoDescriptor) o;
        return Objects.equals(this.title,that.title)
                && Objects.equals(this.description,that.description)
                && Objects.equals(this.imageUrl,that.imageUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.title,this.description,this.imageUrl);
    }
}
