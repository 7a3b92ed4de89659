/*
 * Declares the Retrofit endpoints that return ViewDescriptorConfig screens for stats: a game
 * lineup, a head-to-head view, a team's player stats for an event and standings. Each call waits
 * until executed or enqueued, and all but the lineup take a Cache-Control header value.
 */
package elreno.service.retrofit;

import com.melrera.elreno.fan360.config.ViewDescriptorConfig;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RetrofitStatsService {

    /**
     * Request the LineUp Screen Config for teamId and game eventId
     */
    @GET("edge/organizations/{orgMnem}/teams/{teamId}/events/{eventId}/lineup")
    Call<ViewDescriptorConfig> getLineupScreen(@Path("orgMnem") String orgMnem, @Path("teamId") String teamId, @Path("eventId") String eventId, @Query("clientId") String customerId);

    /**
     * Query the HeadToHead Config
     */
    @GET("edge/organizations/{orgId}/events/{eventId}/headToHead")
    Call<ViewDescriptorConfig> getHeadToHead(@Path("orgId") String orgId, @Path("eventId") String eventId, @Header("Cache-Control") String cacheControlDirectives);

    /**
     * Query the player stats
     */
    @GET("/edge/organizations/{orgMnemonic}/teams/{teamId}/player-stats")
    Call<ViewDescriptorConfig> getTeamPlayerStatsForEvent(@Path("orgMnemonic") String orgMnemonic, @Path("teamId") String teamId, @Query("eventId") String eventId, @Header("Cache-Control") String cacheControlDirectives);

    /**
     * Query the StandingsConfig for the given leagueId
     */
    @GET("/edge/organizations/{orgMnemonic}/standings")
    Call<ViewDescriptorConfig> getStandings(@Path("orgMnemonic") String orgMnemonic, @Query("leagueId") String leagueId, @Query("teamId") String teamId,
                                            @Query("conferenceId") String conference, @Query("divisionId") String division, @Header("Cache-Control") String cacheControlDirectives);
}
