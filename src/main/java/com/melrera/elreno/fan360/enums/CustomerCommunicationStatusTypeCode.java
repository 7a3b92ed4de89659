package com.melrera.elreno.fan360.enums;

/**
 * Status of a communication for the signed-in customer, as reported to the server.
 */
public enum CustomerCommunicationStatusTypeCode {
    VIEWED,
    READ,
    CLICKED,
    PLAYED,
    RESPONDED
}
