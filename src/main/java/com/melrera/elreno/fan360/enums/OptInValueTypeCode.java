package com.melrera.elreno.fan360.enums;

/**
 * The value of an opt-in.
 */
public enum OptInValueTypeCode {
    TRUE,
    FALSE;

    public boolean getBoolean() {
        return this == TRUE;
    }
}
