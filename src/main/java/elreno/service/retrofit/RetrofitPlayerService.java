package elreno.service.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Both answer one stats summary object; the caller parses it into its sport's summary class.
 */
public interface RetrofitPlayerService {

    /**
     * Season stats of a player
     */
    @GET("edge/players/{playerId}/stats-summary")
    Call<ResponseBody> getPlayerStatsSummary(@Path("playerId") String playerId);

    /**
     * Stats of a player in one event
     */
    @GET("edge/players/{playerId}/stats-summary")
    Call<ResponseBody> getPlayerStatsSummary(@Path("playerId") String playerId, @Query("eventId") String eventId);
}
