package elreno.service.retrofit.interceptors;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import elreno.service.CacheControl;

/**
 * Rewrites the cache headers of GET responses so OkHttp stores them, whatever the server sends:
 * no-store, no-cache, must-revalidate and Pragma would otherwise keep StaleWhileRevalidateInterceptor
 * and StaleIfErrorInterceptor from ever answering from the cache. The server's max-age is kept (0
 * when it sends none), so fresh data is still fetched unless a request allows a stale answer.
 */
public class ElrenoCacheHeaderNetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        if (!"GET".equals(request.method())
                || !(response.isSuccessful() || response.code() == HttpURLConnection.HTTP_NOT_MODIFIED)) {
            return response;
        }

        int maxAge = Math.max(response.cacheControl().maxAgeSeconds(), 0);
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", CacheControl.buildDirective(CacheControl.Directive.MAX_AGE, maxAge))
                .build();
    }
}
