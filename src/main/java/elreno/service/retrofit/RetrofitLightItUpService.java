/*
 * Fetches an organization's light-up config in one GET, parsed into LightUpConfig.
 */
package elreno.service.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import elreno.module.lightUp.LightUpConfig;

public interface RetrofitLightItUpService {

    @GET("edge/organizations/{orgId}/light-up")
    Call<LightUpConfig> getLightUpConfig(@Path("orgId") String orgId);
}
