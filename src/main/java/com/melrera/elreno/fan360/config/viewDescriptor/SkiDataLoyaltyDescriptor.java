/*
 * Describes a loyalty card whose content depends on state. hasValidData checks only the part of
 * the descriptor that the current state needs: a connected account needs its fields and tier,
 * while the e-mail and connecting states each need only their nested card. equals and hashCode
 * cover the inherited id, type and sponsor plus every field declared here, including the nested
 * tier, both barcodes, the offers and the two state cards. A change to any of these makes two
 * descriptors unequal.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import com.melrera.elreno.fan360.enums.LoyaltyCardState;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A SkiData loyalty account (ViewType.SKIDATA_LOYALTY). state picks what is shown: the connected
 * card (fields, tier badge, colors, header and logo images, barcode and offers), the e-mail
 * verification card (unverifiedCard) or the connecting card (connectingCard). walletBarcode is
 * the barcode put on a Google Pay pass when addToWalletEnabled.
 */
public class SkiDataLoyaltyDescriptor extends ViewDescriptor{

    /**
     * The member's loyalty level and the colors of its badge.
     */
    public static class LoyaltyTier{
        public String name;
        public String hexBackgroundColor;
        public String hexTextColor;

        public LoyaltyTier() {
        }

        /**
         * Two tiers are equal when the name and both colours match, with null matching null;
         * hashCode uses the same three fields, so equal tiers hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if(this == o){

                return true;
            }
            if(o == null ||LoyaltyTier.class != o.getClass()){

                return false;
            }
            LoyaltyTier that = (LoyaltyTier) o;
            return Objects.equals(this.name,that.name)
                    && Objects.equals(this.hexBackgroundColor,that.hexBackgroundColor)
                    && Objects.equals(this.hexTextColor,that.hexTextColor);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.name,this.hexBackgroundColor,this.hexTextColor);
        }
    }

    public LoyaltyCardState state;
    public List<FieldDescriptor> fields = new ArrayList<>();
    public LoyaltyTier loyaltyTier;
    public String hexBackgroundColor;
    public String hexTextColor;
    public String hexAccentTextColor;
    public String hexProgressBarPrimaryColor;
    public String hexProgressBarSecondaryColor;
    public String headerImageUrl;
    public String logoImageUrl;
    public boolean useAnimation;
    public BarcodeDescriptor barcode;
    public BarcodeDescriptor walletBarcode;
    public boolean addToWalletEnabled;
    public List<OfferInfoDescriptor> offers = new ArrayList<>();
    public UnverifiedLoyaltyDescriptor unverifiedCard;
    public ConnectingLoyaltyDescriptor connectingCard;

    public SkiDataLoyaltyDescriptor() {
    }

    /**
     * Each state needs the data its card is built from.
     */
    @Override
    public boolean hasValidData() {
        // With no state there is no card to pick, so the descriptor fails however much other data
        // it carries.
        if(state == null){

            return false;
        }
        // Example: state VERIFY_EMAIL with unverifiedCard set passes even when fields and
        // loyaltyTier are null. State CONNECTED with an empty fields list and a tier also passes,
        // since only a null list fails.
        switch(state){
            case CONNECTED:
                return fields != null && loyaltyTier != null;
            case VERIFY_EMAIL:
                return unverifiedCard != null;
            case CONNECTING:
                return connectingCard != null;
            // Any state not listed above fails the check.
            default:
                return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||SkiDataLoyaltyDescriptor.class != o.getClass()){

            return false;
        }
        // The inherited id, type and sponsor are compared first. The cheap boolean and enum fields
        // then come before the lists and nested objects.
        if(!super.equals(o)){

            return false;
        }
        SkiDataLoyaltyDescriptor that = (SkiDataLoyaltyDescriptor) o;
        return this.useAnimation == that.useAnimation
                && this.addToWalletEnabled == that.addToWalletEnabled
                && this.state == that.state
                && Objects.equals(this.fields,that.fields)
                && Objects.equals(this.loyaltyTier,that.loyaltyTier)
                && Objects.equals(this.hexBackgroundColor,that.hexBackgroundColor)
                && Objects.equals(this.hexTextColor,that.hexTextColor)
                && Objects.equals(this.hexAccentTextColor,that.hexAccentTextColor)
                && Objects.equals(this.hexProgressBarPrimaryColor,that.hexProgressBarPrimaryColor)
                && Objects.equals(this.hexProgressBarSecondaryColor,that.hexProgressBarSecondaryColor)
                && Objects.equals(this.headerImageUrl,that.headerImageUrl)
                && Objects.equals(this.logoImageUrl,that.logoImageUrl)
                && Objects.equals(this.barcode,that.barcode)
                && Objects.equals(this.walletBarcode,that.walletBarcode)
                && Objects.equals(this.offers,that.offers)
                && Objects.equals(this.unverifiedCard,that.unverifiedCard)
                && Objects.equals(this.connectingCard,that.connectingCard);
    }

    @Override
    public int hashCode() {
        // Hashes every field that equals compares, plus the inherited hash, so equal descriptors
        // hash alike.
        return Objects.hash(super.hashCode(),this.state,this.fields,this.loyaltyTier,this.hexBackgroundColor,this.hexTextColor
                ,this.hexAccentTextColor,this.hexProgressBarPrimaryColor,this.hexProgressBarSecondaryColor,this.headerImageUrl
                ,this.logoImageUrl,this.useAnimation,this.barcode,this.walletBarcode,this.addToWalletEnabled,this.offers
                ,this.unverifiedCard,this.connectingCard);
    }
}
