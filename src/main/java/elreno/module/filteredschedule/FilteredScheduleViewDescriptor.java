/*
 * Server response for the filtered schedule. It holds one page of events, an optional message for
 * an empty result, and the filters the screen can offer. It is parcelable, and its equals and
 * hashCode cover the fields inherited from ViewDescriptor plus these three.
 */
package elreno.module.filteredschedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;

import java.util.List;
import java.util.Objects;

import elreno.paging.ElrenoListDataSource;

public class FilteredScheduleViewDescriptor extends ViewDescriptor implements ElrenoListDataSource.ElrenoList<ScheduleEntryDescriptor> {

    public List<ScheduleEntryDescriptor> events;
    public String noEventsMessage;
    /**
     * Each entry becomes one chip in BaseFilteredScheduleFragment, labelled with its
     * filterByDisplay.
     */
    public List<ScheduleFilterDescriptor> availableFilters;

    public FilteredScheduleViewDescriptor() {
    }

    @Override
    public boolean hasValidData() {
        return noEventsMessage != null ||
               (availableFilters != null &&
                availableFilters.size() > 0);
    }

    @Override
    public boolean equals(Object obj) {
        boolean superEquals;

        if (this == obj) {
            return true;
        }
        // Exact class comparison, so a subclass instance never equals a
        // FilteredScheduleViewDescriptor.
        if (obj == null || FilteredScheduleViewDescriptor.class != obj.getClass()) {
            return false;
        }

        superEquals = super.equals(obj);

        if (!superEquals) {
            return false;
        }

        FilteredScheduleViewDescriptor that = (FilteredScheduleViewDescriptor) obj;
        return Objects.equals(events, that.events) &&
               Objects.equals(noEventsMessage, that.noEventsMessage) &&
               Objects.equals(availableFilters, that.availableFilters);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so descriptors that are equal also hash alike.
        return Objects.hash(super.hashCode(), events, noEventsMessage, availableFilters);
    }

    protected FilteredScheduleViewDescriptor(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them: the base fields, then
        // events, message and filters.
        super(in);
        events = in.createTypedArrayList(ScheduleEntryDescriptor.CREATOR);
        noEventsMessage = in.readString();
        availableFilters = in.createTypedArrayList(ScheduleFilterDescriptor.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(events);
        dest.writeString(noEventsMessage);
        dest.writeTypedList(availableFilters);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FilteredScheduleViewDescriptor> CREATOR = new Parcelable.Creator<FilteredScheduleViewDescriptor>() {
        @Override
        public FilteredScheduleViewDescriptor createFromParcel(Parcel source) {
            return new FilteredScheduleViewDescriptor(source);
        }

        @Override
        public FilteredScheduleViewDescriptor[] newArray(int size) {
            return new FilteredScheduleViewDescriptor[size];
        }
    };

    @Override
    public List<ScheduleEntryDescriptor> getList() {
        // Paging reads the events list as the page contents; the filters and message are not part
        // of the list.
        return events;
    }
}
