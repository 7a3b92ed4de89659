package com.melrera.elreno.fan360.enums;

/**
 * The kind of card a schedule entry is shown with.
 */
public enum EventWidgetTypeCode {
    STAT_EVENT,
    NONSTAT_EVENT,
    NONSTAT_SPORTING_EVENT
}
