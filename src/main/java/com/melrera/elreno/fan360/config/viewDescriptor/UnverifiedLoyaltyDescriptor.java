package com.melrera.elreno.fan360.config.viewDescriptor;

import java.util.Objects;

/**
 * Card shown while the user's e-mail is not verified, so the loyalty account cannot be shown: a
 * title and message in hexTextColor on hexBackgroundColor.
 */
public class UnverifiedLoyaltyDescriptor{
    public String title;
    public String description;
    public String hexTextColor;
    public String hexBackgroundColor;

    public UnverifiedLoyaltyDescriptor() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||UnverifiedLoyaltyDescriptor.class != o.getClass()){

            return false;
        }
        UnverifiedLoyaltyDescriptor that = (UnverifiedLoyaltyDescriptor) o;
        return Objects.equals(this.title,that.title)
                && Objects.equals(this.description,that.description)
                && Objects.equals(this.hexTextColor,that.hexTextColor)
                && Objects.equals(this.hexBackgroundColor,that.hexBackgroundColor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.title,this.description,this.hexTextColor,this.hexBackgroundColor);
    }
}
