/*
 * Lets the HTTP cache serve a stale response at once and marks it so the caller can refresh it.
 * When a cacheable request carries stale-while-revalidate=N, its Cache-Control is replaced by
 * max-stale=N. A cached entry up to N seconds past its freshness is then returned without a
 * network call. A successful response whose Warning begins with code 110 gets the header
 * X-Ui-Revalidate: true.
 */
package elreno.service.retrofit.interceptors;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import elreno.service.CacheControl;

public class StaleWhileRevalidateInterceptor implements Interceptor {

    /**
     * OkHttp adds a Warning starting with 110 when it serves a cached response that is past its
     * freshness.
     */
    private static final int STALE_WARNING_CODE = 110; //Warning code for a stale response

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        String cacheControlCode = originalRequest.header("Cache-Control");
        Map<String, String> directives = new HashMap<>();
        if (!TextUtils.isEmpty(cacheControlCode)) {
            directives = CacheControl.parseCacheControl(cacheControlCode);
        }
        boolean useStaleWhileRevalidate = directives.containsKey("stale-while-revalidate") && !skipCache(originalRequest.method());

        if (!useStaleWhileRevalidate) {
            return chain.proceed(originalRequest);
        }

        String staleTime = directives.get("stale-while-revalidate");
        // An empty directive value leaves max-stale at 0, so only fresh cached entries are served.
        int staleSeconds = 0;
        if (!TextUtils.isEmpty(staleTime)) {
            staleSeconds = Integer.parseInt(staleTime);
        }

        okhttp3.CacheControl.Builder builder = new okhttp3.CacheControl.Builder();
        builder.maxStale(staleSeconds, TimeUnit.SECONDS);
        okhttp3.CacheControl cacheControl = builder.build();

        Request.Builder requestBuilder = originalRequest.newBuilder();
        // cacheControl replaces the whole Cache-Control header, so other directives of the
        // incoming request are not sent on.
        requestBuilder.cacheControl(cacheControl);
        Request request = requestBuilder.build();

        Response response = chain.proceed(request);
        String warningCode = response.header("Warning");
        // For a Warning of 110 followed by text, the first space-separated token is 110, which
        // matches. A non-numeric first token throws NumberFormatException.
        if (response.isSuccessful() && !TextUtils.isEmpty(warningCode) && Integer.valueOf(warningCode.split(" ")[0]) == STALE_WARNING_CODE) {
            Response.Builder responseBuilder = response.newBuilder();
            responseBuilder.header("X-Ui-Revalidate", "true");
            response = responseBuilder.build();
        }
        return response;
    }

    private boolean skipCache(String method) {
        // Don't bother caching delete/put/post requests, they typically have side effects on the server.
        return HttpMethod.INSTANCE.invalidatesCache(method);
    }
}
