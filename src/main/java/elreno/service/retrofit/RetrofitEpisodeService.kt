/*
 * Declares a Retrofit GET endpoint that fetches one episode's descriptor by organization id and
 * episode id, and returns an unexecuted Call for the caller to run or enqueue.
 */
package elreno.service.retrofit

import com.melrera.elreno.fan360.config.viewDescriptor.EpisodeDescriptor
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface RetrofitEpisodeService {

    @GET("edge/organizations/{orgId}/episodes/{episodeId}")
    fun getEpisode(
        @Path("orgId") orgId: String,
        @Path("episodeId") episodeId: String
    ): Call<EpisodeDescriptor>

}
