/*
 * Value holder for the text and colors of the connecting card. equals and hashCode cover all four
 * strings, so two cards with the same content compare equal and hash alike; any of the strings may
 * be null.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import java.util.Objects;

/**
 * Card shown while a loyalty account is being connected: a title and message in hexTextColor on
 * hexBackgroundColor.
 */
public class ConnectingLoyaltyDescriptor{
    public String title;
    public String description;
    /**
     * Colors are kept as hex strings exactly as received; nothing here checks or parses them.
     */
    public String hexTextColor;
    public String hexBackgroundColor;

    public ConnectingLoyaltyDescriptor() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||ConnectingLoyaltyDescriptor.class != o.getClass()){

            return false;
        }
        ConnectingLoyaltyDescriptor that = (ConnectingLoyaltyDescriptor) o;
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
