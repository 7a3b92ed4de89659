package com.melrera.elreno.fan360.enums;

/**
 * Types of the deprecated offers. No type is named in the app, so every value the server sends
 * reads as null.
 */
public enum OfferTypeTypeCode {
}
