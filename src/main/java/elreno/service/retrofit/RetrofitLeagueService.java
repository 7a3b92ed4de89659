package elreno.service.retrofit;

import com.melrera.fan360.ConferenceFull;
import com.melrera.fan360.LeagueFull;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * getTeamStatsByLeague answers a JSON array of team stats summaries; the caller parses it into
 * its own summary class. A null conferenceId is left out of the query.
 */
public interface RetrofitLeagueService {

    @GET("edge/conferences/{conferenceId}")
    Call<ConferenceFull> getConference(@Path("conferenceId") String conferenceId);

    @GET("edge/leagues/{leagueId}")
    Call<LeagueFull> getLeague(@Path("leagueId") String leagueId);

    @GET("edge/leagues/{leagueId}/team-stats")
    Call<ResponseBody> getTeamStatsByLeague(@Path("leagueId") String leagueId, @Query("conferenceId") String conferenceId, @Query("summary") boolean summary);
}
