package com.melrera.elreno.fan360.enums;

/**
 * State of the loyalty card connection shown on a loyalty card view.
 */
public enum LoyaltyCardState {
    CONNECTING,
    VERIFY_EMAIL,
    CONNECTED
}
