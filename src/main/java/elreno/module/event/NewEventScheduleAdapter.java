/*
 * Turns schedule entries into a flat list of rows grouped by localized start date. Within each
 * date group a header pair with a null event comes first, followed by the events of that date.
 * Each addAll rebuilds the flat list from all adapter data. Counts, view types, ids and binding
 * all read the flat list, with positions shifted by one when a top loading row is present.
 * setLoadingPage adds or removes the loading rows, and the other public helpers map an event index
 * to its header position or update one row's favorite flag.
 */
package elreno.module.event;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.BaseScheduleEntryDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.EventDescriptor;
import com.melrera.elreno.fan360.enums.EventWidgetTypeCode;
import com.melrera.elreno.fan360.enums.PagingDirection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;

import elreno.module.main.view.ElrenoViewHolder;
import elreno.util.DateFormatUtil;
import elreno.view.ElrenoRecyclerAdapter;

/** Schedule adapter that mixes event rows with date header rows. */
class NewEventScheduleAdapter extends ElrenoRecyclerAdapter {
    /**
     * Ids for the loading rows are derived from enum names, so they stay the same across binds and
     * do not depend on data.
     */
    private static final long TOP_LOADING_VIEW_ID = PagingDirection.TOP.toString().hashCode();
    private static final long BOTTOM_LOADING_VIEW_ID = PagingDirection.BOTTOM.toString().hashCode();
    /**
     * Headers and loaders use the small constants 1 and 2, while event rows use the hash of their
     * widget type code.
     */
    private static final int VIEW_TYPE_STICKY_HEADER = 1;
    private static final int VIEW_TYPE_LOADING_GHOST = 2;
    
    /**
     * mLoadingPage adds exactly one row to the count; mLoadingTop and mLoadingBottom say which end
     * that row is on.
     */
    private boolean mLoadingPage;
    private boolean mLoadingTop;
    private boolean mLoadingBottom;

    /**
     * Null until the first addAll; getItemCount and clear dereference it directly.
     */
    private List<Pair<Date, BaseScheduleEntryDescriptor>> mFlattenedEventsList;

    public NewEventScheduleAdapter(List<BaseScheduleEntryDescriptor> dataList) {
        super(dataList);
    }

    @Override
    public boolean addAll(int index, Collection collection) {
        boolean changed = false;
        //noinspection unchecked
        changed = changed | super.addAll(index, collection);
        changed = changed | parseAllEventsByDay(getData());

        return changed;
    }

    @Override
    public boolean addAll(Collection collection) {
        boolean changed = false;
        //noinspection unchecked
        changed = changed | super.addAll(collection);
        changed = changed | parseAllEventsByDay(getData());
        return changed;
    }

    public List<Pair<Date, BaseScheduleEntryDescriptor>> getCurrentWrappedList() {
        return mFlattenedEventsList;
    }

    /**
     * Reports a change the first time, or when the new pairs differ by equals. The same list
     * instance is refilled afterward, so a list returned by getCurrentWrappedList shows the new
     * contents.
     */
    private boolean parseAllEventsByDay(Collection<BaseScheduleEntryDescriptor> allEvents) {
        boolean dataMadeChanges = false;
        List<Pair<Date, BaseScheduleEntryDescriptor>> newList = sortAndFlattenEventsList(allEvents);

        if (mFlattenedEventsList == null || !mFlattenedEventsList.equals(newList)) {
            dataMadeChanges = true;
        }

        if (mFlattenedEventsList == null) {
            mFlattenedEventsList = new ArrayList<>(newList);
        } else {
            mFlattenedEventsList.clear();
            mFlattenedEventsList.addAll(newList);
        }

        return dataMadeChanges;
    }

    /**
     * When the input is a List it is sorted in place, which reorders the adapter's own data. Each
     * entry is cast to EventDescriptor, and entries with no date or no localized start are
     * skipped. The TreeMap orders groups by ascending Date. For example, A and B on date d1 and C
     * on a later d2 give [(d1,null),(d1,A),(d1,B),(d2,null),(d2,C)].
     */
    public List<Pair<Date, BaseScheduleEntryDescriptor>> sortAndFlattenEventsList(Collection<BaseScheduleEntryDescriptor> allEvents) {
        Map<Date, List<BaseScheduleEntryDescriptor>> eventsMap = new TreeMap<>();
        if (allEvents instanceof List) {
            Collections.sort((List<BaseScheduleEntryDescriptor>)allEvents);
        }
        for (BaseScheduleEntryDescriptor scheduleEntryDescriptor : allEvents) {
            EventDescriptor eventDescriptor = (EventDescriptor) scheduleEntryDescriptor;
            if (eventDescriptor.date == null) {
                continue;
            }
            Date date = eventDescriptor.date.getLocalizedStartDate();
            if (date == null) {
                continue;
            }
            // Grouping uses Date equality, so only entries with equal localized start values share
            // a header.
            if (!eventsMap.keySet().contains(date)) {
                eventsMap.put(date, new ArrayList<>());
            }
            eventsMap.get(date).add(scheduleEntryDescriptor);
        }

        return flattenEventsMap(eventsMap);
    }

    private List<Pair<Date, BaseScheduleEntryDescriptor>> flattenEventsMap(Map<Date, List<BaseScheduleEntryDescriptor>> eventsMap) {
        List<Pair<Date, BaseScheduleEntryDescriptor>> newList = new ArrayList<>();

        for (Date date : eventsMap.keySet()) {
            // A header is added with a null event to distinguish header rows from event rows
            newList.add(new Pair<>(date, null));
            for (BaseScheduleEntryDescriptor event : eventsMap.get(date)) {
                newList.add(new Pair<>(date, event));
            }
        }

        return newList;
    }

    @Override
    public void clear() {
        super.clear();
        mFlattenedEventsList.clear();
    }

    @Override
    public BaseScheduleEntryDescriptor getItem(int position) {
        // Flattened positions do not line up with data indices, so callers must use
        // getWrappedItem.
        throw new UnsupportedOperationException("getItem is not supported for a mixed type list, use getWrappedItem instead");
    }

    /**
     * Returns null for loading rows. With a top loader, position 0 is the loader and position n
     * maps to flat index n-1; for example, position 3 reads index 2.
     */
    public Pair<Date, BaseScheduleEntryDescriptor> getWrappedItem(int position) {
        if (mLoadingTop) {
            if (position == 0) { return null; }
            position--;
        }
        if (mLoadingBottom && position == getItemCount() - 1) {
            return null;
        }
        return mFlattenedEventsList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        if ((mLoadingTop && position == 0) ||
                (mLoadingBottom && position == getItemCount() - 1)) {
            return VIEW_TYPE_LOADING_GHOST;
        }
        Pair<Date, BaseScheduleEntryDescriptor> wrappedItem = getWrappedItem(position);
        if (wrappedItem.second == null) {
            // No descriptor, must be a header
            return VIEW_TYPE_STICKY_HEADER;
        }
        // An unrecognized event type returns -1, which onCreateViewHolder handles as a regular
        // event row.
        switch(wrappedItem.second.eventType) {
            case STAT_EVENT:
                return EventWidgetTypeCode.STAT_EVENT.hashCode();
            case NONSTAT_EVENT:
                return EventWidgetTypeCode.NONSTAT_EVENT.hashCode();
            case NONSTAT_SPORTING_EVENT:
                return EventWidgetTypeCode.NONSTAT_SPORTING_EVENT.hashCode();
            default:
                return -1;
        }
    }

    @Override
    public int getItemCount() {
        return mFlattenedEventsList.size() + (mLoadingPage ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        if (mLoadingTop && position == 0) {
            return TOP_LOADING_VIEW_ID;
        }
        if (mLoadingBottom && position == getItemCount() - 1) {
            return BOTTOM_LOADING_VIEW_ID;
        }
        Pair<Date, BaseScheduleEntryDescriptor> item = getWrappedItem(position);
        // The header id is the date in milliseconds, and event ids come from the descriptor's
        // UUID.
        if (item.second == null) {
            // Header row - use time long as that's our date
            return item.first.getTime();
        } else {
            return item.second.getUUID();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == VIEW_TYPE_STICKY_HEADER) {
            TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.schedule_header_row, parent, false);
            return new ElrenoViewHolder<>(view, viewType);
        } else if (viewType == VIEW_TYPE_LOADING_GHOST) {
            View view = LayoutInflater.from(context).inflate(R.layout.media_social_row_loading, parent, false);
            return new ElrenoViewHolder<>(view, viewType);
        }
        return new NewEventScheduleRowViewHolder(context, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Pair<Date, BaseScheduleEntryDescriptor> item = getWrappedItem(position);
        if (holder instanceof NewEventScheduleRowViewHolder) {
            ((NewEventScheduleRowViewHolder) holder).update(item.second);
        } else if (holder.itemView instanceof TextView){
            TextView header = ((TextView) holder.itemView);
            // Headers for today's date show the "today" string instead of the full date.
            if (DateUtils.isToday(item.first.getTime())) {
                header.setText(R.string.events_time_today);
            } else {
                String fullDate = DateFormatUtil.getFullDate(holder.itemView.getContext(), item.first);
                header.setText(fullDate);
            }
        }
    }

    public int translateDataIndexToNearestHeader(int index) {
        // Returns the flattened index of the header above the given event index, or -1 if there is none

        int nearestHeaderIndex = 0;
        int localIterator = -1; // start at -1 so that the first event counts as index 0
        // The header position comes from indexOf, which returns the first equal pair. For example,
        // in [H0,E,E,H1,E], event index 2 returns 3.
        for (Pair<Date, BaseScheduleEntryDescriptor> aWrappedList : mFlattenedEventsList) {
            if (aWrappedList.second == null) {
                nearestHeaderIndex = mFlattenedEventsList.indexOf(aWrappedList);
            } else {
                localIterator++;
                if (localIterator == index) {
                    return nearestHeaderIndex;
                }
            }
        }
        return -1;
    }

    public void setLoadingPage(PagingDirection direction) {
        // TOP and BOTTOM set the flags and notify one insertion. Any other direction clears the
        // loading state and notifies removal for each end that was showing.
        switch (direction) {
            case TOP:
                mLoadingTop = true;
                mLoadingPage = true;
                notifyItemInserted(0);
                break;
            case BOTTOM:
                mLoadingBottom = true;
                mLoadingPage = true;
                notifyItemInserted(getItemCount() - 1);
                break;
            default:
                mLoadingPage = false;
                if (mLoadingTop) {
                    mLoadingTop = false;
                    notifyItemRemoved(0);
                }
                if (mLoadingBottom) {
                    mLoadingBottom = false;
                    notifyItemRemoved(getItemCount());
                }
                break;
        }
    }
    public void updateFavoritedForEvent(String eventId, boolean favorited) {
        // The first event pair whose id equals eventId is updated in place, and the change is
        // notified at its flat index plus one when a top loader is showing.
        Optional<Pair<Date, BaseScheduleEntryDescriptor>> found = getCurrentWrappedList().stream()
                .filter(dateBaseScheduleEntryDescriptorPair ->
                        Objects.nonNull(dateBaseScheduleEntryDescriptorPair.second))
                .filter(dateBaseScheduleEntryDescriptorPair ->
                        dateBaseScheduleEntryDescriptorPair.second.id.equals(eventId)).findFirst();
        if (found.isPresent()) {
            found.get().second.favorited = favorited;
            notifyItemChanged(getCurrentWrappedList().indexOf(found.get()) + (mLoadingTop ? 1 : 0));
        }
    }
}
