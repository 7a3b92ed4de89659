package com.melrera.elreno.fan360.enums;

/**
 * Config value types. toString() doubles as an intent extra key.
 */
public enum ConfigValueTypeCode {
    EXTERNAL_URL
}
