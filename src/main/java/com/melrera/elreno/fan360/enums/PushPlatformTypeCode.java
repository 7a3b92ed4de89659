package com.melrera.elreno.fan360.enums;

/**
 * Push platforms a device registers with.
 */
public enum PushPlatformTypeCode {
    GOOGLE
}
