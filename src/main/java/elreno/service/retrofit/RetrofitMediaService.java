package elreno.service.retrofit;

import com.melrera.fan360.StoryContent;
import com.melrera.fan360.VideoContent;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * getPlaylistContent takes a whole playlist URL (.pls or .m3u), usually on another host; the
 * caller reads the body as text.
 */
public interface RetrofitMediaService {

    @GET("edge/organizations/{orgId}/stories/{storyId}")
    Call<StoryContent> getContentForStory(@Path("orgId") String orgId, @Path("storyId") String storyId, @Header("Cache-Control") String cacheControlDirectives);

    @GET("edge/organizations/{orgId}/videos/{videoId}")
    Call<VideoContent> getContentForVideo(@Path("orgId") String orgId, @Path("videoId") String videoId, @Header("Cache-Control") String cacheControlDirectives);

    @GET
    Call<ResponseBody> getPlaylistContent(@Url String playlistUrl);
}
