/*
 * Lazily builds one Retrofit client with a fixed Google base URL and creates service proxies from
 * it. No converter factory is added, so service methods must use types Retrofit handles without
 * one, such as ResponseBody.
 */
package elreno.service.retrofit.provider;

import android.content.Context;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RetrofitGoogleMapsServiceProvider {

    /** Static instance for singleton pattern */
    private static RetrofitGoogleMapsServiceProvider sServiceProvider;

    private RetrofitGoogleMapsServiceProvider(Context context) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

        // The 2 MB disk cache is added only when a context is given. The context of the first
        // getInstance call settles this for the life of the process.
        if (context != null) {
            okHttpBuilder.cache(new Cache(context.getCacheDir(), 2 * 1024 * 1024)); /*2MB*/
        }

        OkHttpClient okHttpClient = okHttpBuilder.build();

        Retrofit.Builder retroBuilder = new Retrofit.Builder();
        retroBuilder.baseUrl("http://www.google.com");
        retroBuilder.client(okHttpClient);
        retrofit = retroBuilder.build();
    }

    public static RetrofitGoogleMapsServiceProvider getInstance(Context context) {
        if (sServiceProvider == null) {
            sServiceProvider = new RetrofitGoogleMapsServiceProvider(context);
        }
        return sServiceProvider;
    }

    private Retrofit retrofit;
    public static <T> T getRetrofitServiceForClass(final Context context, Class<T> clazz) {
        return RetrofitGoogleMapsServiceProvider.getInstance(context).retrofit.create(clazz);
    }
}
