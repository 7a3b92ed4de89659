/*
 * Handles push for a device: registering it, listing the organization's topics and the ones the
 * device follows, subscribing or unsubscribing lists of topics, deleting the registration, and
 * fetching a message by URL.
 */
package elreno.service.retrofit;

import com.melrera.elreno.fan360.push.Device;
import com.melrera.elreno.fan360.push.Message;
import com.melrera.elreno.fan360.push.Subscription;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * A device is known by its push registration id. postDeviceRegistration replaces the old id
 * carried in the Device with the new one. getPushMessageFromUrl takes the whole URL from a push
 * payload.
 */
public interface RetrofitPushService {

    @POST("edge/push-registrations")
    Call<ResponseBody> postDeviceRegistration(@Body Device device);

    /**
     * All topics the organization offers, which can be compared with the device's own list from
     * getSubscribedTopics.
     */
    @GET("edge/organizations/{orgId}/push-topics")
    Call<List<Subscription>> getAvailablePushTopics(@Path("orgId") String orgId);

    @GET("edge/organizations/{orgId}/push-registrations/{registrationId}/topics")
    Call<List<Subscription>> getSubscribedTopics(@Path("orgId") String orgId, @Path("registrationId") String registrationId);

    /**
     * Subscribe and unsubscribe both POST a list, so several topics change in one request; the two
     * differ only in the last path segment.
     */
    @POST("edge/organizations/{orgId}/push-registrations/{registrationId}/topics/subscribe")
    Call<ResponseBody> postSubscribeToTopics(@Path("orgId") String orgId, @Path("registrationId") String registrationId, @Body List<Subscription> subscriptions);

    @POST("edge/organizations/{orgId}/push-registrations/{registrationId}/topics/unsubscribe")
    Call<ResponseBody> postUnsubscribeFromTopics(@Path("orgId") String orgId, @Path("registrationId") String registrationId, @Body List<Subscription> subscriptions);

    @DELETE("edge/organizations/{orgId}/push-registrations/{registrationId}")
    Call<ResponseBody> deletePushRegistration(@Path("orgId") String orgId, @Path("registrationId") String registrationId);

    @GET
    Call<Message> getPushMessageFromUrl(@Url String url);
}
