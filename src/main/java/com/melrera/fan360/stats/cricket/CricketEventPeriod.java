package com.melrera.fan360.stats.cricket;

/**
 * An innings of a cricket match. toString must stay the constant name: CricketStats parcels its
 * map keyed by toString and reads it back with valueOf.
 */
public enum CricketEventPeriod {
    FIRST_INNINGS,
    SECOND_INNINGS,
    THIRD_INNINGS,
    FOURTH_INNINGS
}
