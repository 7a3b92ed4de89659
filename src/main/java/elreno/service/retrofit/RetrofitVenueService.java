/*
 * Fetches one venue by id with a plain GET, parsed into Venue.
 */
package elreno.service.retrofit;

import com.melrera.elreno.fan360.venue.Venue;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RetrofitVenueService {

    @GET("edge/venues/{venueId}")
    Call<Venue> getVenueById(@Path("venueId") String venueId);
}
