package com.melrera.fan360;

/**
 * Status of a game. POST_PERIOD is the break after a period ends.
 */
public enum EventStatus {
    PRE_GAME,
    GAME_DAY,
    IN_GAME,
    HALF_TIME,
    POST_PERIOD,
    POST_GAME,
    CANCELLED,
    POSTPONED
}
