package elreno.service;

import com.melrera.fan360.error.Fan360Error;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import retrofit2.Response;

import elreno.util.JsonUtil;

/**
 * A failed Fan360 call. HTTP errors carry the status code and the error body as the message;
 * other failures carry a cause or a plain message and code 0.
 */
public class ElrenoError extends Exception {

    private final int mCode;
    private final String mErrorBody;

    public ElrenoError() {
        this(0, null);
    }

    public ElrenoError(int code) {
        this(code, null);
    }

    /**
     * The error body is also the message, so getMessage() returns the server's JSON.
     */
    public ElrenoError(int code, String errorBody) {
        super(errorBody);
        mCode = code;
        mErrorBody = errorBody;
    }

    public ElrenoError(String message) {
        super(message);
        mCode = 0;
        mErrorBody = null;
    }

    public ElrenoError(Exception cause) {
        super(cause);
        mCode = 0;
        mErrorBody = null;
    }

    /**
     * The error of a non-2xx response, with its body when it can be read.
     */
    public static ElrenoError fromResponse(Response<?> response) {
        String errorBody = null;
        ResponseBody body = response.errorBody();
        if (body != null) {
            try {
                errorBody = body.string();
            } catch (IOException ignored) {
            }
        }
        return new ElrenoError(response.code(), errorBody);
    }

    /**
     * The HTTP status code, or 0 when the error did not come from an HTTP response.
     */
    public int getCode() {
        return mCode;
    }

    /**
     * The error body parsed as a Fan360Error, or null when there is no body or it is not one.
     */
    public Fan360Error getFan360Error() {
        if (mErrorBody == null || mErrorBody.isEmpty()) {
            return null;
        }
        return JsonUtil.fromJson(mErrorBody, Fan360Error.class);
    }

    /**
     * The server answers 401 Unauthorized once the fan's session token is no longer valid.
     */
    public boolean isSessionExpiredError() {
        return mCode == HttpURLConnection.HTTP_UNAUTHORIZED;
    }
}
