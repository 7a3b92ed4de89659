/*
 * Holds a single auto-check-in flag as a value object whose equality and hash depend only on that
 * flag.
 */
package com.melrera.elreno.fan360.config;

public class AutoCheckInConfig{
    public boolean hasAutoCheckIn;

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||AutoCheckInConfig.class != o.getClass()){

            return false;
        }
        AutoCheckInConfig that = (AutoCheckInConfig) o;
        if(this.hasAutoCheckIn != that.hasAutoCheckIn){

            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Maps true to 1 and false to 0, so two equal instances always produce the same hash.
        return this.hasAutoCheckIn ? 1 : 0;
    }
}
