package com.melrera.elreno.fan360.enums;

/**
 * The possible Account Connection token type providers
 */
public enum AccountConnectionTokenProviderTypeCode {
    FACEBOOK,
    TWITTER,
    GOOGLE,
    SEATGEEK
}
