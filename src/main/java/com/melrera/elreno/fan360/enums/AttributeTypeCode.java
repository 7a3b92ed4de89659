package com.melrera.elreno.fan360.enums;

/**
 * Types of the attributes an event carries. No type is named in the app yet, so every value the
 * server sends reads as null.
 */
public enum AttributeTypeCode {
}
