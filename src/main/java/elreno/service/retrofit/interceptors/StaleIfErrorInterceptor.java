/*
 * Falls back to the HTTP cache when a network call fails, following the stale-if-error
 * Cache-Control extension. A request whose Cache-Control carries stale-if-error, and whose method
 * does not invalidate the cache, goes to the network first, and a successful answer is returned as
 * is. On an unknown host, or on a 500, 502, 503 or 504, the request is sent again as
 * only-if-cached. That retry accepts cached entries up to the directive's number of seconds stale.
 */
package elreno.service.retrofit.interceptors;

import android.text.TextUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import elreno.service.CacheControl;

public class StaleIfErrorInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request originalRequest = chain.request();
        String cacheControlCode = originalRequest.header("Cache-Control");
        Map<String, String> directives = new HashMap<>();
        if (!TextUtils.isEmpty(cacheControlCode)) {
            directives = CacheControl.parseCacheControl(cacheControlCode);
        }
        // Requests without the directive pass straight through, and so do methods such as POST
        // that invalidate the cache.
        boolean isStaleIfError = directives.containsKey("stale-if-error") && isCacheableMethod(originalRequest.method());

        if (!isStaleIfError) {
            return chain.proceed(originalRequest);
        }


        Response response = null;

        try {
            response = chain.proceed(originalRequest);
            if (response.isSuccessful()) {
                return response;
            }
        } catch (UnknownHostException ignored) {
            //No Internet connection, fall back to the cache below
        }
        // Any other failure, such as a 404, is returned unchanged. The response is null only when
        // the host could not be resolved.
        if (response == null || isValidRfc5861ErrorCode(response.code())) {

            String staleIfErrorTime = directives.get("stale-if-error");
            if (TextUtils.isEmpty(staleIfErrorTime)) {
                return response;
            }

            okhttp3.CacheControl.Builder builder = new okhttp3.CacheControl.Builder();
            builder.onlyIfCached();
            // With stale-if-error=2592000, the cache may serve an entry up to 30 days past its
            // freshness. A non-numeric value throws NumberFormatException.
            builder.maxStale(Integer.valueOf(staleIfErrorTime), TimeUnit.SECONDS);
            okhttp3.CacheControl cacheControl = builder.build();

            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.cacheControl(cacheControl);
            Request forceCacheRequest = requestBuilder.build();

            if (response != null) {
                response.close(); //response is from cloud, and we are going to create a new one. So, we have to close existing unused response.
            }
            // If nothing usable is cached, OkHttp answers an only-if-cached request with a
            // synthetic 504 instead of going to the network.
            response = chain.proceed(forceCacheRequest);
        }

        return response;
    }

	private boolean isCacheableMethod(String method) {
		return !HttpMethod.INSTANCE.invalidatesCache(method);
	}

    private boolean isValidRfc5861ErrorCode(int code)
    {
        return code == 500 || code == 502 || code == 503 || code == 504;
    }
}
