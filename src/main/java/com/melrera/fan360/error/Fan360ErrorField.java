package com.melrera.fan360.error;

/**
 * One field problem of an error body. For a CONSTRAINT_VIOLATION, id is the id of the existing
 * object the request collided with.
 */
public class Fan360ErrorField {

    public Fan360FieldErrorType errorType;

    public String id;

    public String message;

    public Fan360ErrorField() {
    }
}
