package com.melrera.fan360;

/**
 * A circular fence. The coordinates come as text and are parsed by the reader; radius is used as
 * given.
 */
public class GeoFence {

    public String latitude;

    public String longitude;

    public Double radius;

    public GeoFence() {
    }
}
