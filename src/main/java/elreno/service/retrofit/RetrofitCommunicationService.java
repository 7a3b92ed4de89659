/*
 * Declares the Retrofit endpoints for a customer's communications: fetching info message, survey
 * and poll details, posting survey and poll answers, liking and unliking, creating ticket requests
 * and updating a communication's status. Retrofit builds the implementation, and each method only
 * returns a Call, so no request is sent until a caller executes or enqueues it. The three detail
 * fetches take a Cache-Control header value, such as the strings built by CacheControl, so each
 * request can use FORCE_REFRESH or the stale-while-revalidate default. Every path starts with a
 * slash, so Retrofit resolves it against the host root rather than any path in the base URL.
 */
package elreno.service.retrofit;

import com.melrera.elreno.fan360.communications.Answer;
import com.melrera.elreno.fan360.communications.TicketRequest;
import com.melrera.elreno.fan360.communications.TicketRequestResponse;
import com.melrera.elreno.fan360.config.viewDescriptor.CommunicationLikesDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.InfoCommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.PollCommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.SurveyCommRowDescriptor;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface RetrofitCommunicationService {

    /**
     * Fetch messages details for the given messageId
     */
    @GET("/edge/customers/{customerId}/communications/info-messages/{messageId}")
    Call<InfoCommRowDescriptor> getMessageDetailsById(@Path("customerId") String customerId, @Path("messageId") String messageId, @Header("Cache-Control") String cacheControlDirectives);

    /**
     * Fetch surveys details for the given surveyId
     */
    @GET("/edge/customers/{customerId}/communications/survey-question/{surveyId}")
    Call<SurveyCommRowDescriptor> getSurveyDetailsById(@Path("surveyId") String surveyId, @Path("customerId") String customerId, @Header("Cache-Control") String cacheControlDirectives);

    /**
     * Fetch polls details for the given pollId
     */
    @GET("/edge/customers/{customerId}/communications/poll-question/{pollId}")
    Call<PollCommRowDescriptor> getPollDetailsById(@Path("pollId") String pollId, @Path("customerId") String customerId, @Header("Cache-Control") String cacheControlDirectives);

    /**
     * Answer a Survey
     */
    @POST("/edge/customers/{customerId}/communications/survey-question/{surveyId}/answer")
    Call<SurveyCommRowDescriptor> submitSurveyAnswer(@Path("customerId") String customerId, @Path("surveyId") String surveyId, @Body Answer answer);

    /**
     * Answer a Poll
     */
    @POST("/edge/customers/{customerId}/communications/poll-question/{pollId}/answer")
    Call<PollCommRowDescriptor> submitPollAnswer(@Path("customerId") String customerId, @Path("pollId") String pollId, @Body Answer answer);

    /**
     * Create a Ticket Request for an End Customer
     */
    @POST("/organizations/{orgId}/customers/{acctId}/ticket-requests")
    Call<TicketRequestResponse> createTicketRequest(@Path("orgId") String orgId, @Path("acctId") String acctId, @Body TicketRequest ticketRequest);

    /**
     * Update the status of a communication
     */
    @PUT("/fan-communications/accounts/{acctId}/communications/{commId}/status")
    Call<ResponseBody> updateCommunicationStatus(@Path("acctId") String acctId, @Path("commId") String commId, @Body CustomerCommunicationStatusTypeCode statusTypeCode);

    /**
     * Like A Communication
     */
    @POST("/edge/customers/{customerId}/communications/{communicationId}/like")
    Call<CommunicationLikesDescriptor> likeComm(@Path("customerId") String customerId, @Path("communicationId") String communicationId);

    /**
     * Unlike A Communication
     */
    @POST("/edge/customers/{customerId}/communications/{communicationId}/unlike")
    Call<CommunicationLikesDescriptor> unlike(@Path("customerId") String customerId, @Path("communicationId") String communicationId);
}
