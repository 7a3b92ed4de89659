package elreno.service.retrofit;

import com.melrera.elreno.fan360.config.ScheduleConfig;
import com.melrera.elreno.fan360.config.ViewDescriptorConfig;
import com.melrera.elreno.fan360.events.Event;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import elreno.module.filteredschedule.FilteredScheduleViewDescriptor;

/**
 * Retrofit rejects a null value in a query map.
 */
public interface RetrofitEventService {

    /**
     * Fetch the event detail page
     */
    @GET("edge/organizations/{orgId}/events/{eventId}/details")
    Call<ViewDescriptorConfig> getDetailsForEvent(@Path("orgId") String orgId, @Path("eventId") String eventId, @Header("Cache-Control") String cacheControlDirectives);

    /**
     * Fetch a page of the schedule, filtered and paged by the query map
     */
    @GET("edge/organizations/{orgId}/schedule")
    Call<ScheduleConfig> getScheduleForOrg(@Path("orgId") String orgId, @QueryMap Map<String, String> queryMap, @Header("Cache-Control") String cacheControlDirectives);

    @GET("edge/organizations/{orgId}/events/{eventId}")
    Call<Event> getEventInfo(@Path("orgId") String orgId, @Path("eventId") String eventId);

    /**
     * Fetch the filters the filterable schedule offers
     */
    @GET("edge/organizations/{orgId}/filtered-schedule/filters")
    Call<FilteredScheduleViewDescriptor> getAvailableFilters(@Path("orgId") String orgId);

    /**
     * Fetch a page of the filterable schedule
     */
    @GET("edge/organizations/{orgId}/filtered-schedule")
    Call<FilteredScheduleViewDescriptor> getFilterableSchedule(@Path("orgId") String orgId, @QueryMap Map<String, String> queryMap);
}
