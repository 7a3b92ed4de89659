package com.melrera.elreno.fan360.enums;

/**
 * Types of email address on an account.
 */
public enum EmailTypeCode {
    PERSONAL
}
