/*
 * Item-keyed paging source for the filtered schedule. It turns each initial, later or earlier page
 * load into one REST call whose query options carry the page size, the start date, the optional
 * filter and the paging anchor. An entry's id is the key that anchors the next page in either
 * direction.
 */
package elreno.module.filteredschedule;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.ItemKeyedDataSource;

import com.melrera.elreno.fan360.enums.PagingDirection;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import elreno.ElrenoConfig;
import elreno.paging.ElrenoListDataSource;
import elreno.service.retrofit.RetrofitEventService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

public class FilteredScheduleDataSource extends ElrenoListDataSource<String, ScheduleEntryDescriptor, FilteredScheduleViewDescriptor> {

    public FilteredScheduleDataSource(Context context,
                                      Date date,
                                      ScheduleFilterTypes filterType,
                                      String filterBy) {
        this.eventService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitEventService.class);
        this.mOrgMnemonic = ElrenoConfig.organizationMnemonic();
        // The start date is formatted once here and sent unchanged with every page request.
        this.mStartsAfter = RetrofitFan360ServiceProvider.getFan360FormattedDate(date);
        this.mFilterType = filterType;
        this.mFilterBy = filterBy;
    }

    private final RetrofitEventService eventService;
    private final String mOrgMnemonic;
    private final String mStartsAfter;
    private ScheduleFilterTypes mFilterType;
    private final String mFilterBy;

    @Override
    protected Call<FilteredScheduleViewDescriptor> performRequest(String after,
                                                                  String before,
                                                                  int limit) {
        // Every request carries limit and startsAfter; the other options depend on the filter and
        // on which neighbour page is wanted.
        Map<String, String> options = new HashMap<>();
        options.put("limit", String.valueOf(limit));
        options.put("startsAfter", mStartsAfter);

        // ALL and null both mean no filter, so neither filterType nor filterBy is sent; filterBy
        // is sent only together with a real filter type.
        if (mFilterType != null && mFilterType != ScheduleFilterTypes.ALL) {
            options.put("filterType", mFilterType.name());

            if (mFilterBy != null) {
                options.put("filterBy", mFilterBy);
            }
        }

        // After-paging sends only startId; before-paging adds pageDirection TOP, asking for
        // entries above that id. The initial load passes neither, so it starts from startsAfter
        // alone.
        if (after != null) {
            options.put("startId", after);
        } else if (before != null) {
            options.put("startId", before);
            options.put("pageDirection", PagingDirection.TOP.name());
        }

        return eventService.getFilterableSchedule(mOrgMnemonic, options);
    }

    @Override
    public void loadInitial(@NonNull ItemKeyedDataSource.LoadInitialParams<String> params, @NonNull ItemKeyedDataSource.LoadInitialCallback<ScheduleEntryDescriptor> callback) {
        performRequest(null, null, params.requestedLoadSize).enqueue(createCallback(callback));
    }

    @Override
    public void loadAfter(@NonNull ItemKeyedDataSource.LoadParams<String> params, @NonNull ItemKeyedDataSource.LoadCallback<ScheduleEntryDescriptor> callback) {
        performRequest(params.key, null, params.requestedLoadSize).enqueue(createCallback(callback));
    }

    @Override
    public void loadBefore(@NonNull ItemKeyedDataSource.LoadParams<String> params, @NonNull ItemKeyedDataSource.LoadCallback<ScheduleEntryDescriptor> callback) {
        performRequest(null, params.key, params.requestedLoadSize).enqueue(createCallback(callback));
    }

    @NonNull
    @Override
    public String getKey(@NonNull ScheduleEntryDescriptor item) {
        // This id is what loadAfter and loadBefore receive as params.key and send as startId.
        return item.id;
    }

    @Nullable
    @Override
    protected String getEmptyStateTextFromResponse(FilteredScheduleViewDescriptor responseBody) {
        // Supplies the server's message for a day or filter with no events.
        return responseBody.noEventsMessage;
    }
}
