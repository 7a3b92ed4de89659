/*
 * Fetches one stat event by id with a plain GET, parsed into StatEvent.
 */
package elreno.service.retrofit;

import com.melrera.fan360.StatEvent;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RetrofitStatEventService {

    @GET("edge/stat-events/{statEventId}")
    Call<StatEvent> getStatEvent(@Path("statEventId") String statEventId);
}
