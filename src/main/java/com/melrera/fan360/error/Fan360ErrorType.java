package com.melrera.fan360.error;

/**
 * Overall kind of a server error. An unknown value from the server reads as null.
 */
public enum Fan360ErrorType {
    VALIDATION,
    CONSTRAINT_VIOLATION,
    EXPIRED,
    DUPLICATE_ANSWER,
    INVALID_TWITTER_TOKEN
}
