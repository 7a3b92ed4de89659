package com.melrera.fan360;

/**
 * Kind of a stat event. A SPORTING event only counts as current once it has started.
 */
public enum StatEventType {
    SPORTING
}
