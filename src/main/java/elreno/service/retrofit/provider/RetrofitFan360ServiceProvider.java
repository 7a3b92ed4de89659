/*
 * Builds and holds the single Retrofit instance for the Fan360 core API and hands out service
 * proxies from it. The first getInstance call assembles the OkHttp client. Its first interceptor
 * adds identity, auth and version headers and appends a stale-if-error directive. It is followed
 * by the stale-if-error and stale-while-revalidate interceptors that act on those directives, a
 * network interceptor, a 2 MB disk cache and optional body logging. The header interceptor keeps
 * the context from that first call and reuses it for every request.
 */
package elreno.service.retrofit.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

import elreno.ElrenoConfig;
import elreno.manager.AuthenticationManager;
import elreno.service.CacheControl;
import elreno.service.retrofit.interceptors.StaleIfErrorInterceptor;
import elreno.service.retrofit.interceptors.StaleWhileRevalidateInterceptor;
import elreno.service.retrofit.interceptors.ElrenoCacheHeaderNetworkInterceptor;
import elreno.setting.ElrenoSettings;
import elreno.util.JsonUtil;

public class RetrofitFan360ServiceProvider {

    private static final String fan360DateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * The Z pattern letter writes the zone offset as +hhmm without a colon, in the JVM's default
     * time zone.
     */
    private static final SimpleDateFormat fan360Format = new SimpleDateFormat(fan360DateFormat, Locale.US);
    private static RetrofitFan360ServiceProvider sServiceProvider;
    private Cache mCache;
    private Retrofit retrofit;

    //we'll huck any thing that is older than a month
    private static final int DEFAULT_STALE_IF_ERROR_TIME = 2592000;

    private RetrofitFan360ServiceProvider()
    {
    }


    /**
     * Synchronized so that concurrent first calls build only one provider. Later calls return that
     * provider and ignore their context.
     */
    public static synchronized RetrofitFan360ServiceProvider getInstance(final Context context)
    {
        if (sServiceProvider == null) {
            sServiceProvider = new RetrofitFan360ServiceProvider();
            sServiceProvider.initRetrofit(context);
        }
        return sServiceProvider;
    }

    private synchronized void initRetrofit(final Context context)
    {

        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        // Runs first on every request and reads settings and the session at that moment. A changed
        // auth header, API version or login therefore applies without rebuilding the client.
        // header() replaces any value the caller set under the same name.
        okHttpBuilder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException
            {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();

                requestBuilder.header("Accept", "*/*");
                requestBuilder.header("Authorization", ElrenoSettings.INSTANCE.getFan360CoreAuthHeader(context));
                requestBuilder.header("Accept-Language", "en-US");
                requestBuilder.header("X-Api-Version", ElrenoSettings.INSTANCE.getFan360ApiVersionHeader(context));

                // add the auth token if we have one
                AuthenticationManager authenticationProvider = AuthenticationManager.getInstance();
                if (authenticationProvider != null) {
                    // X-Auth-Token is set only while the user is authenticated. Otherwise any
                    // value the caller gave is left as it was.
                    if (authenticationProvider.isAuthenticated(context))
                    {
                        requestBuilder.header("X-Auth-Token", authenticationProvider.getSessionToken(context));
                    }
                }

                String versionName = getAppVersionName(context);
                if (!TextUtils.isEmpty(versionName)) {
                    requestBuilder.header("X-App-Version", versionName);
                }

                requestBuilder.header("X-App-Platform", "ANDROID");
                requestBuilder.header("X-App-Sdks", ElrenoConfig.getIncludedSDKs());

                // Appends a stale-if-error directive of 2592000 seconds (30 days) to the caller's
                // Cache-Control. StaleIfErrorInterceptor reads it to retry from the cache during
                // outages.
                String staleIfErrorDirective = CacheControl.buildDirective("stale-if-error", DEFAULT_STALE_IF_ERROR_TIME);
                requestBuilder.header("Cache-Control",
                        CacheControl.appendDirectiveToCacheControl(original.header("Cache-Control"), staleIfErrorDirective));

                requestBuilder.method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        // Application interceptors run in the order added, so these two see the Cache-Control
        // built above. StaleIfError runs before StaleWhileRevalidate, and its cache-only retry
        // also passes through StaleWhileRevalidate.
        okHttpBuilder.addInterceptor(new StaleIfErrorInterceptor());
        okHttpBuilder.addInterceptor(new StaleWhileRevalidateInterceptor());
        // Network interceptors run only for calls that reach the network, not for answers served
        // from the cache.
        okHttpBuilder.addNetworkInterceptor(new ElrenoCacheHeaderNetworkInterceptor());
        // 2 * 1024 * 1024 = 2097152 bytes in the app cache directory. The stale interceptors can
        // only fall back on what this cache holds.
        mCache = new Cache(context.getCacheDir(), 2 * 1024 * 1024); /*2MB*/
        okHttpBuilder.cache(mCache);

        // add http logging interceptor if enabled
        if (ElrenoSettings.INSTANCE.getUseHttpLogging(context)) {
            try {
                // Loaded by reflection, so logging happens only when OkHttp's logging library is
                // present at runtime. Any failure here skips logging entirely.
                Class<?> httpLoggingInterceptorClass = Class.forName("okhttp3.logging.HttpLoggingInterceptor");
                Interceptor interceptor = (Interceptor)httpLoggingInterceptorClass.newInstance();
                // If setting the level or the redaction fails, the interceptor is still added at
                // its default level.
                try {
                    Class<?> httpLoggingLevelClass = Class.forName("okhttp3.logging.HttpLoggingInterceptor$Level");
                    Method setLevelMethod = httpLoggingInterceptorClass.getMethod("setLevel", httpLoggingLevelClass);
                    // Equivalent to HttpLoggingInterceptor.Level.valueOf("BODY"), which logs
                    // headers and bodies.
                    Object value = httpLoggingLevelClass.getMethod("valueOf", String.class).invoke(null, "BODY");
                    setLevelMethod.invoke(interceptor, value);
                    // keep credentials out of the logs
                    Method redactHeaderMethod = httpLoggingInterceptorClass.getMethod("redactHeader", String.class);
                    redactHeaderMethod.invoke(interceptor, "Authorization");
                    redactHeaderMethod.invoke(interceptor, "X-Auth-Token");
                } catch (Exception ignored) { }
                // Added after the header interceptor, so the logs show the headers set there.
                okHttpBuilder.addInterceptor(interceptor);
            } catch (Exception ignored) { }
        }

        OkHttpClient okHttpClient = okHttpBuilder.build();

        Retrofit.Builder retroBuilder = new Retrofit.Builder();
        retroBuilder.baseUrl(getBaseUrl(context));
        // Moshi from JsonUtil converts JSON bodies to and from the service method types.
        retroBuilder.addConverterFactory(MoshiConverterFactory.create(JsonUtil.getMoshi()));
        retroBuilder.client(okHttpClient);
        retrofit = retroBuilder.build();

    }

    /**
     * Package-private so that RetrofitVenueMapAssetServiceProvider uses the same core URL.
     */
    static String getBaseUrl(final Context context) {
        return ElrenoSettings.INSTANCE.getFan360CoreURL(context);
    }

    private synchronized Retrofit getRetrofit() {
        return retrofit;
    }

    private Cache getCache() {
        return mCache;
    }

    /**
     * Each call returns a new proxy from the shared Retrofit. The first call from anywhere also
     * builds the provider.
     */
    public static <T> T getRetrofitServiceForClass(final Context context, Class<T> clazz)  throws IllegalStateException
    {
        Retrofit retrofit = RetrofitFan360ServiceProvider.getInstance(context).getRetrofit();
        if (retrofit == null) {
            throw new IllegalStateException("Failed to initialize retrofit");
        }
        return retrofit.create(clazz);
    }

    /**
     * Returns null when the package is not found or has no versionName. The caller then leaves
     * X-App-Version off.
     */
    private static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionName;
    }

    /**
     * Builds a 200 success Response with an empty body and a null media type.
     */
    public static Response getGenericSuccessfulResponse() {
        return Response.success(ResponseBody.create(null, ""));
    }

    /**
     * Works on the existing provider without creating one, so getInstance must have run first.
     */
    public static void clearCache() {
        RetrofitFan360ServiceProvider serviceProvider = RetrofitFan360ServiceProvider.sServiceProvider;
        Cache cache = serviceProvider.getCache();
        if (cache != null) {
            try {
                // evictAll deletes every cached entry, including the ones stale-if-error would
                // fall back to. An IOException is printed and otherwise ignored.
                cache.evictAll();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Locks the shared formatter because SimpleDateFormat keeps internal state between calls.
     */
    public static String getFan360FormattedDate(Date date){
        synchronized (fan360Format) {
            return fan360Format.format(date);
        }
    }
}
