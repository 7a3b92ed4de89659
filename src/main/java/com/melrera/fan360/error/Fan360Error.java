package com.melrera.fan360.error;

import java.util.List;

/**
 * Error body the server returns with a failed request. fields lists the per-field problems of a
 * rejected request and may be null or empty.
 */
public class Fan360Error {

    public Fan360ErrorType type;

    public String message;

    public List<Fan360ErrorField> fields;

    public Fan360Error() {
    }
}
