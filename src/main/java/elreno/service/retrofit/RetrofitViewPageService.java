package elreno.service.retrofit;

import com.melrera.elreno.fan360.config.ViewDescriptorConfig;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Both methods use the same relative path, so it resolves under the base URL path. Retrofit
 * rejects a null value in the query map.
 */
public interface RetrofitViewPageService {

    /**
     * Fetch the ViewDescriptorConfig for an Org and Page Type
     */
    @GET("edge/organizations/{orgId}/pages/{pageType}")
    Call<ViewDescriptorConfig> getViewPageConfigByType(@Path("orgId") String orgId, @Path("pageType") String pageType, @Header("Cache-Control") String cacheControlDirectives);

    /**
     * Fetch the ViewDescriptorConfig for an Org, Page Type and Query Arguments
     */
    @GET("edge/organizations/{orgId}/pages/{pageType}")
    Call<ViewDescriptorConfig> getViewPageConfigByTypeWithQueryMap(@Path("orgId") String orgId, @Path("pageType") String pageType, @QueryMap Map<String, String> queryMap, @Header("Cache-Control") String cacheControlDirectives);

}
