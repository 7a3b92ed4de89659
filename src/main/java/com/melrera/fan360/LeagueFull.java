package com.melrera.fan360;

import java.util.List;

/**
 * A league together with its conferences, each with its divisions. conferences may be null or
 * empty.
 */
public class LeagueFull {

    public League league;

    public List<ConferenceFull> conferences;

    public LeagueFull() {
    }
}
