/*
 * Adds and deletes a customer's loyalty cards, both addressed by the customer id in the path.
 */
package elreno.service.retrofit;

import com.melrera.elreno.fan360.account.CustomerLoyaltyCard;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RetrofitLoyaltyService {

    /**
     * Add a scanned loyalty card to the customer; answers the stored card
     */
    @POST("edge/customers/{customerId}/loyalty-cards")
    Call<CustomerLoyaltyCard> createLoyaltyCard(@Path("customerId") String customerId, @Body CustomerLoyaltyCard card);

    /**
     * Deletes by card id instead of by card body; the raw ResponseBody answer has to be closed by
     * the caller, even when unread.
     */
    @DELETE("edge/customers/{customerId}/loyalty-cards/{cardId}")
    Call<ResponseBody> deleteLoyaltyCardById(@Path("customerId") String customerId, @Path("cardId") String cardId);
}
