package com.melrera.elreno.fan360.enums;

/**
 * Status of a deprecated offer. ORDERED and REDEEMED both count as purchased.
 */
public enum OfferStatusTypeCode {
    ORDERED,
    REDEEMED
}
