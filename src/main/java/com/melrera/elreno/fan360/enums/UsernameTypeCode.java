package com.melrera.elreno.fan360.enums;

/**
 * Types of username an account signs in with.
 */
public enum UsernameTypeCode {
    EMAIL
}
