package com.melrera.fan360;

/**
 * Kind of a participant metadata entry. An OTHER entry carries a TeamType name such as HOME or
 * VISITOR.
 */
public enum ParticipantMetadataType {
    OTHER
}
