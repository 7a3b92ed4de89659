/*
 * Carries one schedule filter choice as a Parcelable value: the type, the value it filters by and
 * the chip label. Equality and hashing use all three fields, and writeToParcel and the parcel
 * constructor keep the same field order.
 */
package elreno.module.filteredschedule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One filter choice of the filterable schedule, shown as a chip labelled filterByDisplay.
 */
public class ScheduleFilterDescriptor implements Parcelable {

    public ScheduleFilterTypes filterType;
    public String filterBy;
    public String filterByDisplay;

    public ScheduleFilterDescriptor() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only exact ScheduleFilterDescriptor instances compare equal; two filters with the same
        // type and filterBy but a different label are not equal.
        if (obj == null || ScheduleFilterDescriptor.class != obj.getClass()) {
            return false;
        }

        ScheduleFilterDescriptor that = (ScheduleFilterDescriptor) obj;
        return filterType == that.filterType &&
               Objects.equals(filterBy, that.filterBy) &&
               Objects.equals(filterByDisplay, that.filterByDisplay);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filterType, filterBy, filterByDisplay);
    }

    protected ScheduleFilterDescriptor(Parcel in) {
        // -1 marks a null filterType; other values are indices into ScheduleFilterTypes.values(),
        // so ALL is 0 and TEAM is 1 as declared.
        int type = in.readInt();
        filterType = type == -1 ? null : ScheduleFilterTypes.values()[type];
        filterBy = in.readString();
        filterByDisplay = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(filterType == null ? -1 : filterType.ordinal());
        dest.writeString(filterBy);
        dest.writeString(filterByDisplay);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public static final Parcelable.Creator<ScheduleFilterDescriptor> CREATOR = new Parcelable.Creator<ScheduleFilterDescriptor>() {
        @Override
        public ScheduleFilterDescriptor createFromParcel(Parcel source) {
            return new ScheduleFilterDescriptor(source);
        }

        @Override
        public ScheduleFilterDescriptor[] newArray(int size) {
            return new ScheduleFilterDescriptor[size];
        }
    };
}
