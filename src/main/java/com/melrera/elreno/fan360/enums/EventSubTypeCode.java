package com.melrera.elreno.fan360.enums;

/**
 * Sub types of event. No sub type is named in the app yet, so every value the server sends reads
 * as null.
 */
public enum EventSubTypeCode {
}
