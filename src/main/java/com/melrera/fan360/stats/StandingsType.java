package com.melrera.fan360.stats;

/**
 * How standings are grouped into tabs.
 */
public enum StandingsType {
    LEAGUE,
    CONFERENCE,
    DIVISION
}
