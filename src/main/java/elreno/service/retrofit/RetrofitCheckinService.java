package elreno.service.retrofit;

import com.melrera.elreno.fan360.account.CheckIn;
import com.melrera.elreno.fan360.config.ViewDescriptorConfig;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RetrofitCheckinService {

    /**
     * Check the customer in to an event at the given location
     */
    @POST("edge/customers/{customerId}/checkins")
    Call<CheckIn.CheckInResponse> createFanCheckin(@Path("customerId") String customerId, @Body CheckIn checkIn);

    /**
     * Fetch a page of the customer's fan journal
     */
    @GET("edge/customers/{customerId}/journals/{journalId}")
    Call<ViewDescriptorConfig> getFanJournalPage(@Path("customerId") String customerId, @Path("journalId") String journalId);
}
