package elreno.service.retrofit;

import com.melrera.fan360.ContentAsset;
import com.melrera.elreno.fan360.fancam.FanCamOverlay;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * getAssetById is only built to read its URL, which the image loader then fetches without the
 * app's headers; it is the same URL ProfileImagePickerActivity builds from the content URL.
 */
public interface RetrofitAssetService {

    @GET("edge/organizations/{orgId}/fancam-overlays")
    Call<List<FanCamOverlay>> getFancamOverlays(@Path("orgId") String orgId);

    @DELETE("edge/customers/{customerId}/fancam-images/{photoId}")
    Call<ResponseBody> deleteFancamImage(@Path("customerId") String customerId, @Path("photoId") String photoId);

    /**
     * The binary of an asset
     */
    @GET("api/asset/{assetId}/binary")
    Call<ResponseBody> getAssetById(@Path("assetId") String assetId);

    /**
     * Store the bytes of a new asset; the body's content type is the asset's
     */
    @POST("api/asset")
    Call<ContentAsset> createAsset(@Body RequestBody binary);
}
