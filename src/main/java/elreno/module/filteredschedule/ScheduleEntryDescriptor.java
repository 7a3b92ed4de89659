/*
 * Holds one schedule row's data as a ViewDescriptor and carries it as a Parcelable. Equality and
 * hashing cover the base fields plus every field declared here, so two entries that differ only in
 * status or link are distinct. The parcel constructor and writeToParcel must stay in lockstep: the
 * base class's fields go first, then description, status, period, the two date wrappers and the
 * link.
 */
package elreno.module.filteredschedule;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melrera.elreno.fan360.config.viewDescriptor.EventDateWrapper;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;
import com.melrera.fan360.EventStatus;

import java.util.Objects;

/**
 * One entry of the filterable schedule: its description, the date and time to show, the status
 * (with period text for postponed or cancelled entries) and the link a tap opens.
 */
public class ScheduleEntryDescriptor extends ViewDescriptor {

    public String description;
    public EventStatus status;
    public String period;
    public EventDateWrapper eventDate;
    public EventDateWrapper eventTime;
    public NavigableDescriptor link;

    public ScheduleEntryDescriptor() {
    }

    /**
     * The id is the paging key and the row's identity, so an entry without one is not shown.
     */
    @Override
    public boolean hasValidData() {
        return !TextUtils.isEmpty(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact-class test means a subclass instance never equals a ScheduleEntryDescriptor,
        // which keeps equals symmetric.
        if (obj == null || ScheduleEntryDescriptor.class != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }

        ScheduleEntryDescriptor that = (ScheduleEntryDescriptor) obj;
        return status == that.status &&
               Objects.equals(description, that.description) &&
               Objects.equals(period, that.period) &&
               Objects.equals(eventDate, that.eventDate) &&
               Objects.equals(eventTime, that.eventTime) &&
               Objects.equals(link, that.link);
    }

    @Override
    public int hashCode() {
        // super.hashCode() is folded in so that entries equal under equals, which also checks the
        // base fields, hash alike.
        return Objects.hash(super.hashCode(), description, status, period, eventDate, eventTime, link);
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected ScheduleEntryDescriptor(Parcel in) {
        super(in);
        description = in.readString();
        // A stored -1 means no status; any other value is an index into EventStatus.values(), so
        // the encoding depends on the enum's declaration order being the same on the writing and
        // the reading side.
        int tmpStatus = in.readInt();
        status = tmpStatus == -1 ? null : EventStatus.values()[tmpStatus];
        period = in.readString();
        eventDate = in.readParcelable(EventDateWrapper.class.getClassLoader());
        eventTime = in.readParcelable(EventDateWrapper.class.getClassLoader());
        link = in.readParcelable(NavigableDescriptor.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        // A null status is written as -1 because an ordinal is never negative.
        dest.writeInt(status == null ? -1 : status.ordinal());
        dest.writeString(period);
        dest.writeParcelable(eventDate, flags);
        dest.writeParcelable(eventTime, flags);
        dest.writeParcelable(link, flags);
    }

    /**
     * Parcel looks up this CREATOR to rebuild entries, for example when a list of them is
     * restored.
     */
    public static final Parcelable.Creator<ScheduleEntryDescriptor> CREATOR = new Parcelable.Creator<ScheduleEntryDescriptor>() {
        @Override
        public ScheduleEntryDescriptor createFromParcel(Parcel source) {
            return new ScheduleEntryDescriptor(source);
        }

        @Override
        public ScheduleEntryDescriptor[] newArray(int size) {
            return new ScheduleEntryDescriptor[size];
        }
    };
}
