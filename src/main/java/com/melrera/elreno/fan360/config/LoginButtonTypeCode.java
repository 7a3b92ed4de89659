/*
 * Lists the login providers a button can represent; parcel code stores these by their ordinal
 * position.
 */
package com.melrera.elreno.fan360.config;

public enum LoginButtonTypeCode{
    FACEBOOK,
    TWITTER,
    GOOGLE,
    EMAIL,
    SEATGEEK
}
