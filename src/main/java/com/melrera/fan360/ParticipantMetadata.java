/*
 * A typed value describing a participant; dataType says how to read dataValue.
 */
package com.melrera.fan360;

public class ParticipantMetadata {

    public ParticipantMetadataType dataType;

    public String dataValue;

    public ParticipantMetadata() {
    }
}
