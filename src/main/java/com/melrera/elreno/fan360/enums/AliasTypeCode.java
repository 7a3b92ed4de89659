package com.melrera.elreno.fan360.enums;

/**
 * Types of the aliases an event carries.
 */
public enum AliasTypeCode {
    STAT_EVENT_ID,
    TICKETING_URL
}
