package elreno.service.retrofit;

import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.AccountChangePasswordRequest;
import com.melrera.elreno.fan360.account.AccountResponse;
import com.melrera.elreno.fan360.account.AuthenticationConnectionRequest;
import com.melrera.elreno.fan360.account.AuthenticationRequest;
import com.melrera.elreno.fan360.account.PasswordResetRequest;
import com.melrera.elreno.fan360.account.Username;
import com.melrera.elreno.fan360.alerts.Notification;
import com.melrera.elreno.fan360.common.Address;
import com.melrera.elreno.fan360.common.Asset;
import com.melrera.elreno.fan360.common.Email;
import com.melrera.elreno.fan360.common.Phone;
import com.melrera.elreno.fan360.config.TabListConfig;
import com.melrera.elreno.fan360.config.ViewDescriptorConfig;
import com.melrera.elreno.fan360.push.DeviceInfo;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Sign-up and sign-in go through the organization; everything else addresses the customer by id.
 * deleteSession takes no id: the session is the one named by the X-Auth-Token header. A
 * ResponseBody result has to be closed by the caller.
 */
public interface RetrofitAccountService {

    /**
     * Fetch the account of a customer
     */
    @GET("edge/customers/{customerId}")
    Call<Account> getAccountProfile(@Path("customerId") String accountId, @Header("Cache-Control") String cacheControlDirectives);

    /**
     * Replace the account of a customer
     */
    @PUT("edge/customers/{customerId}")
    Call<ResponseBody> updateAccount(@Path("customerId") String accountId, @Body Account account);

    /**
     * Link a social connection to an account
     */
    @POST("edge/customers/{customerId}/connections")
    Call<ResponseBody> addConnectionToAccount(@Path("customerId") String accountId, @Body AuthenticationConnectionRequest connection);

    /**
     * Unlink a social connection from an account
     */
    @DELETE("edge/customers/{customerId}/connections/{connectionId}")
    Call<ResponseBody> removeConnectionFromAccount(@Path("customerId") String accountId, @Path("connectionId") String connectionId);

    @POST("edge/customers/{customerId}/assets")
    Call<ResponseBody> addAssetToAccount(@Path("customerId") String accountId, @Body Asset asset);

    @PUT("edge/customers/{customerId}/assets/{assetId}")
    Call<ResponseBody> updateAccountAsset(@Path("customerId") String accountId, @Path("assetId") String assetId, @Body Asset asset);

    @POST("edge/customers/{customerId}/emails")
    Call<ResponseBody> addEmailToAccount(@Path("customerId") String accountId, @Body Email email);

    @POST("edge/customers/{customerId}/phones")
    Call<ResponseBody> addPhoneToAccount(@Path("customerId") String accountId, @Body Phone phone);

    @PUT("edge/customers/{customerId}/phones/{phoneId}")
    Call<ResponseBody> updateAccountPhone(@Path("customerId") String accountId, @Path("phoneId") String phoneId, @Body Phone phone);

    @DELETE("edge/customers/{customerId}/phones/{phoneId}")
    Call<ResponseBody> removeAccountPhone(@Path("customerId") String accountId, @Path("phoneId") String phoneId);

    @POST("edge/customers/{customerId}/usernames")
    Call<ResponseBody> addUsernameToAccount(@Path("customerId") String accountId, @Body Username username);

    @POST("edge/customers/{customerId}/addresses")
    Call<ResponseBody> addAddressToAccount(@Path("customerId") String accountId, @Body Address address);

    @PUT("edge/customers/{customerId}/addresses/{addressId}")
    Call<ResponseBody> updateAccountAddress(@Path("customerId") String accountId, @Path("addressId") String addressId, @Body Address address);

    /**
     * Sign up: create a member of the organization and open a session for it
     */
    @POST("edge/organizations/{orgId}/members")
    Call<AccountResponse> createMember(@Path("orgId") String orgId, @Body Account account);

    /**
     * Sign in with a social connection
     */
    @POST("edge/organizations/{orgId}/sessions/connections")
    Call<Account> authenticateConnection(@Path("orgId") String orgId, @Body AuthenticationConnectionRequest request);

    /**
     * Sign in with username and password
     */
    @POST("edge/organizations/{orgId}/sessions")
    Call<Account> authenticateMember(@Path("orgId") String orgId, @Body AuthenticationRequest request);

    /**
     * Send a password reset to the given username
     */
    @POST("edge/organizations/{orgId}/password-reset-requests")
    Call<ResponseBody> createPasswordResetRequest(@Path("orgId") String orgId, @Body PasswordResetRequest request);

    /**
     * Change the password, checking the old one
     */
    @PUT("edge/customers/{customerId}/password")
    Call<ResponseBody> updateAccountPassword(@Path("customerId") String customerId, @Body AccountChangePasswordRequest request);

    /**
     * Sign out: end the session of the given token (sent by the caller, since the stored one may be cleared first)
     */
    @DELETE("edge/customers/session")
    Call<ResponseBody> deleteSession(@Header("X-Auth-Token") String sessionToken);

    @GET("edge/customers/{customerId}/notifications")
    Call<List<Notification>> getCustomerNotifications(@Path("customerId") String customerId, @Header("Cache-Control") String cacheControlDirectives);

    /**
     * Fetch the tab list with the alert flag set on tabs that have unread notifications
     */
    @GET("edge/customers/{customerId}/notifications/unread-count")
    Call<TabListConfig> getUnreadNotificationsCount(@Path("customerId") String customerId);

    @POST("edge/customers/{customerId}/verification-email")
    Call<ResponseBody> resendVerificationEmail(@Path("customerId") String customerId);

    /**
     * Fetch the profile page of a customer
     */
    @GET("edge/organizations/{orgId}/customers/{customerId}/profile")
    Call<ViewDescriptorConfig> getUserProfile(@Path("orgId") String orgId, @Path("customerId") String customerId, @Header("Cache-Control") String cacheControlDirectives);

    /**
     * Answer a server ping sent by silent push, with the device's details
     */
    @POST("edge/push-messages/{pushId}/ping-pong")
    Call<ResponseBody> postServerPingPong(@Path("pushId") String pushId, @Body DeviceInfo deviceInfo);
}
