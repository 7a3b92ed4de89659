package com.melrera.fan360;

import java.util.List;

/**
 * A conference together with its divisions. divisions may be null or empty for a conference that
 * is not split into divisions.
 */
public class ConferenceFull {

    public Conference conference;

    public List<Division> divisions;

    public ConferenceFull() {
    }
}
