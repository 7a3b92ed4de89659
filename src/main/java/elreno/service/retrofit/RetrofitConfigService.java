/*
 * Declares the Retrofit calls that fetch an organization's configs (login, sub-orgs, view
 * descriptors of one type and auto check-in), each answered inside a ConfigWrapper.
 */
package elreno.service.retrofit;

import com.melrera.elreno.fan360.config.AutoCheckInConfig;
import com.melrera.elreno.fan360.config.ConfigTypeCode;
import com.melrera.elreno.fan360.config.ConfigWrapper;
import com.melrera.elreno.fan360.config.LoginConfig;
import com.melrera.elreno.fan360.config.SubOrgConfig;
import com.melrera.elreno.fan360.config.ViewDescriptorConfig;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * getViewDescriptorConfigByType sends the enum's name as the type query value.
 */
public interface RetrofitConfigService {

    /**
     * The caller passes Cache-Control directives for this request; Retrofit leaves the header out
     * when the value is null.
     */
    @GET("edge/organizations/{orgId}/configs/login")
    Call<ConfigWrapper<LoginConfig>> getLoginConfig(@Path("orgId") String orgId, @Header("Cache-Control") String cacheControlDirectives);

    /**
     * Answers a list, each element wrapping one SubOrgConfig.
     */
    @GET("edge/organizations/{orgId}/configs/sub-orgs")
    Call<List<ConfigWrapper<SubOrgConfig>>> getSubOrgConfig(@Path("orgId") String orgId);

    /**
     * Fetch the view descriptor configs of the given type
     */
    @GET("edge/organizations/{orgId}/configs")
    Call<List<ConfigWrapper<ViewDescriptorConfig>>> getViewDescriptorConfigByType(@Path("orgId") String orgId, @Query("type") ConfigTypeCode type);

    /**
     * Takes no Cache-Control argument, so the caller cannot set directives for this request.
     */
    @GET("edge/organizations/{orgId}/configs/auto-checkin")
    Call<ConfigWrapper<AutoCheckInConfig>> getAutoCheckInConfig(@Path("orgId") String orgId);
}
