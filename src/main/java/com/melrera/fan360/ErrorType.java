package com.melrera.fan360;

/**
 * Type of a single field error, matched by name against the "errorType" of an error message.
 */
public enum ErrorType {
    CONSTRAINT_VIOLATION
}
