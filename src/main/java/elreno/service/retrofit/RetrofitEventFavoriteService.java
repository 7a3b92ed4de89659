/*
 * Marks and unmarks an event as one of a customer's favorites.
 */
package elreno.service.retrofit;

import com.melrera.elreno.fan360.events.EventFavorite;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RetrofitEventFavoriteService {

    /**
     * The favorite is sent as the body, and the raw ResponseBody answer has to be closed by the
     * caller.
     */
    @POST("edge/customers/{customerId}/favorite-events")
    Call<ResponseBody> addFavoriteEvent(@Path("customerId") String customerId, @Body EventFavorite eventFavorite);

    /**
     * Removal names the event by id in the path instead of sending the favorite object.
     */
    @DELETE("edge/customers/{customerId}/favorite-events/{eventId}")
    Call<ResponseBody> deleteFavoriteEvent(@Path("customerId") String customerId, @Path("eventId") String eventId);
}
