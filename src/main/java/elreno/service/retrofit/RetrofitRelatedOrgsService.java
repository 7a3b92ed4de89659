package elreno.service.retrofit;

import com.melrera.elreno.fan360.config.viewDescriptor.MyTeamsDescriptor;
import com.melrera.elreno.fan360.organization.OrgFollowUpdate;
import com.melrera.elreno.fan360.organization.RelatedOrgFavoritesWrapper;
import com.melrera.elreno.fan360.organization.RelatedOrgListDisplayGroup;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import elreno.module.favorites.RelatedOrgListWrapper;

/**
 * Every path starts with "/", so it resolves from the host root and ignores any path in the base
 * URL. No method takes a Cache-Control header. getRelatedOrgDisplayByGroup's fanId argument fills
 * the {customerId} segment. updateRelatedOrgFavorites sends the whole favorites wrapper in one
 * PUT. A ResponseBody result has to be closed by the caller.
 */
public interface RetrofitRelatedOrgsService {

    /**
     * @return a {@link List} of {@link RelatedOrgListDisplayGroup}. Each {@link RelatedOrgListDisplayGroup}
     * is a wrapper that contains the display information for some collection of orgs(ex: US Teams)
     */
    @GET("/edge/organizations/{orgId}/related-orgs/customers/list")
    Call<List<RelatedOrgListDisplayGroup>> getRelatedOrgDisplayListGrouped(@Path("orgId") String orgId);

    /**
     * @return The {@link MyTeamsDescriptor} for the customer's favorite related orgs, grouped
     */
    @GET("/edge/organizations/{orgId}/related-orgs/customers/{customerId}/favorites/groups")
    Call<MyTeamsDescriptor> getRelatedOrgDisplayByGroup(@Path("orgId") String orgId, @Path("customerId") String fanId);

    /**
     * Retrieve the {@link RelatedOrgListWrapper} that contains all the information required to build the UI for the
     * team list.
     */
    @GET("/edge/organizations/{orgId}/related-orgs")
    Call<RelatedOrgListWrapper> getRelatedOrgs(@Path("orgId") String orgId);

    /**
     * @return the {@link RelatedOrgFavoritesWrapper} containing the favorites for the given customer
     */
    @GET("/edge/organizations/{orgId}/related-orgs/customers/{customerId}/favorites")
    Call<RelatedOrgFavoritesWrapper> getRelatedOrgFavorites(@Path("orgId") String orgId, @Path("customerId") String customerId);

    /**
     * Will update all of a customers favorite orgs and favorite setting in one request
     */
    @PUT("/edge/organizations/{orgId}/related-orgs/customers/{customerId}/favorites")
    Call<ResponseBody> updateRelatedOrgFavorites(@Path("orgId") String orgId, @Path("customerId") String customerId, @Body RelatedOrgFavoritesWrapper wrapper);

    /**
     * Will update which org the customer follows
     */
    @PUT("/edge/customers/{customerId}/follow-org")
    Call<ResponseBody> favoriteOrg(@Path("customerId") String customerId, @Body OrgFollowUpdate orgFollowerUpdate);
}
