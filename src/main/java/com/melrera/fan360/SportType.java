/*
 * Sport of a stat event; StatEvent parcels it as a Serializable.
 */
package com.melrera.fan360;

public enum SportType {
    SOCCER,
    BASKETBALL,
    MENS_COLLEGE_BASKETBALL
}
