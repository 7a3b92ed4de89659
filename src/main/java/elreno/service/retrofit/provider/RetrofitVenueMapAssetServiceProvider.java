/*
 * Lazily builds one Retrofit client for venue map assets and creates service proxies from it.
 * Requests go to the same core URL as the Fan360 provider, but through a separate client. That
 * client only sets an Accept header, keeps its own 20 MB cache and uses VenueMapsConverterFactory
 * to convert bodies. The context of the first call fixes the cache and converter setup.
 */
package elreno.service.retrofit.provider;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

import elreno.service.retrofit.VenueMapsConverterFactory;

public class RetrofitVenueMapAssetServiceProvider {

    /** Static instance for singleton pattern */
    private static RetrofitVenueMapAssetServiceProvider sServiceProvider;
    private final Retrofit retrofit;

    /**
     * Private, so getRetrofitServiceForClass is the only way in from outside.
     */
    private static RetrofitVenueMapAssetServiceProvider getInstance(Context context) {
        if (sServiceProvider == null) {
            sServiceProvider = new RetrofitVenueMapAssetServiceProvider(context);
        }
        return sServiceProvider;
    }

    private RetrofitVenueMapAssetServiceProvider(Context context) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder();
                // Only Accept is set. None of the auth or cache-directive headers of the core
                // client are added.
                requestBuilder.header("Accept", "*/*");
                requestBuilder.method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        };

        okHttpBuilder.addInterceptor(headerInterceptor);

        if (context != null) {
            String cachePath = context.getCacheDir().getPath();
            // A venue subfolder keeps these entries apart from the 2 MB core API cache in the same
            // cache directory. 20 * 1024 * 1024 = 20971520 bytes.
            final File venueCacheDirectory = new File(cachePath + File.separator + "venue");
            okHttpBuilder.cache(new Cache(venueCacheDirectory, 20 * 1024 * 1024)); /*20MB*/
        }

        OkHttpClient okHttpClient = okHttpBuilder.build();

        Retrofit.Builder retroBuilder = new Retrofit.Builder();
        retroBuilder.baseUrl(RetrofitFan360ServiceProvider.getBaseUrl(context));
        retroBuilder.addConverterFactory(VenueMapsConverterFactory.create(context));
        retroBuilder.client(okHttpClient);
        retrofit = retroBuilder.build();
    }

    public static <T> T getRetrofitServiceForClass(final Context context, Class<T> clazz) {
        return getInstance(context).retrofit.create(clazz);
    }
}
