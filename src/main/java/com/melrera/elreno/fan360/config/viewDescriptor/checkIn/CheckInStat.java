/*
 * A label and value pair that compares and hashes by both strings, with null matching null, so
 * lists of stats can be compared element by element.
 */
package com.melrera.elreno.fan360.config.viewDescriptor.checkIn;

import java.util.Objects;

/**
 * One check-in figure: its label and its value, both shown as given.
 */
public class CheckInStat{
    public String title;
    public String value;

    public CheckInStat() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||CheckInStat.class != o.getClass()){

            return false;
        }
        CheckInStat that = (CheckInStat) o;
        // Two stats with the same label but different values are unequal.
        return Objects.equals(this.title,that.title)
                && Objects.equals(this.value,that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.title,this.value);
    }
}
