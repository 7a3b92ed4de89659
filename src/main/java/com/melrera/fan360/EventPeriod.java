package com.melrera.fan360;

/**
 * Period of a game, as reported in its game stats. OVERTIME is a single unnumbered overtime, OT1
 * to OT10 are numbered ones.
 */
public enum EventPeriod {
    PRE_GAME,
    FIRST_HALF,
    FIRST_QUARTER,
    SECOND_QUARTER,
    THIRD_QUARTER,
    FOURTH_QUARTER,
    OVERTIME,
    OT1,
    OT2,
    OT3,
    OT4,
    OT5,
    OT6,
    OT7,
    OT8,
    OT9,
    OT10
}
