/*
 * Wraps a list of check-in figures. It passes the validity check only when the list holds at least
 * one entry, and compares by the inherited id, type and sponsor plus the list.
 */
package com.melrera.elreno.fan360.config.viewDescriptor.checkIn;

import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The user's check-in figures shown side by side (ViewType.CHECK_IN_STATS).
 */
public class CheckInStatsDescriptor extends ViewDescriptor{
    public List<CheckInStat> checkInStats = new ArrayList<>();

    public CheckInStatsDescriptor() {
    }

    @Override
    public boolean hasValidData() {
        // A null or empty list fails, so a descriptor with no figures is dropped from its list.
        return checkInStats != null && !checkInStats.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||CheckInStatsDescriptor.class != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        CheckInStatsDescriptor that = (CheckInStatsDescriptor) o;
        // List equality calls CheckInStat.equals on each pair in order, so the same figures in
        // another order make two descriptors unequal.
        return Objects.equals(this.checkInStats,that.checkInStats);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.checkInStats);
    }
}
