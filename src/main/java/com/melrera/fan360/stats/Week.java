package com.melrera.fan360.stats;

/**
 * A week of a season's schedule, shown in the scores header.
 */
public class Week {

    public Week() {
    }
}
