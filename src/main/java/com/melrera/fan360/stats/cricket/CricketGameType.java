package com.melrera.fan360.stats.cricket;

/**
 * Format of a cricket match.
 */
public enum CricketGameType {
    TEST,
    ODI,
    T20
}
