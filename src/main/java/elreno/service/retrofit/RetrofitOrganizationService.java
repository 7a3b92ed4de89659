package elreno.service.retrofit;

import com.melrera.elreno.fan360.config.MainElrenoConfig;
import com.melrera.elreno.fan360.config.screen.ScreenPromptDescriptor;
import com.melrera.elreno.fan360.organization.Organization;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Screen prompts belong to the customer: the PUT sends back the prompt with the customer's
 * selections. Retrofit rejects a null value in a query map.
 */
public interface RetrofitOrganizationService {

    /**
     * Fetch the main navigation config (tabs, header, global asset URL) of the organization
     */
    @GET("edge/organizations/{orgId}/navigation")
    Call<MainElrenoConfig> getNavigationConfigForOrg(@Path("orgId") String orgId, @Header("Cache-Control") String cacheControlDirectives);

    @GET("edge/customers/{customerId}/screens/{screenId}")
    Call<ScreenPromptDescriptor> getScreenPromptById(@Path("customerId") String customerId, @Path("screenId") String screenId, @QueryMap Map<String, String> queryMap);

    @PUT("edge/customers/{customerId}/screens/{screenId}")
    Call<ResponseBody> updateScreenPrompt(@Path("customerId") String customerId, @Path("screenId") String screenId, @Body ScreenPromptDescriptor screen);

    @GET("edge/organizations/{orgId}")
    Call<Organization> getOrganization(@Path("orgId") String orgId);
}
