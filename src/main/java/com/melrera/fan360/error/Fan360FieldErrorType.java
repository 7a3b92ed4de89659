package com.melrera.fan360.error;

/**
 * Kind of a single field problem in an error body.
 */
public enum Fan360FieldErrorType {
    CONSTRAINT_VIOLATION
}
