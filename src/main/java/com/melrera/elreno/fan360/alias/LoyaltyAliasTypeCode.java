package com.melrera.elreno.fan360.alias;

/**
 * Types of the aliases a loyalty card is identified by.
 */
public enum LoyaltyAliasTypeCode {
    CARD_NUMBER
}
