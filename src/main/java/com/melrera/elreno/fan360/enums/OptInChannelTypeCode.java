package com.melrera.elreno.fan360.enums;

/**
 * Channels an account can opt in or out of.
 */
public enum OptInChannelTypeCode {
    AUTO_CHECKIN,
    TICKETMASTER_DO_NOT_SELL
}
