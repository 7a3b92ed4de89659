package elreno.service.retrofit.callback;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.service.ElrenoError;
import elreno.util.JsonUtil;

/**
 * For calls whose result class is only known at run time: the raw body of a 2xx response is
 * parsed with the app's Moshi into T (onResult) or into List&lt;T&gt; (onResultList). A body that
 * cannot be parsed, a transport failure or any other status goes to the failure handler. The
 * complete handler runs last in every case.
 *
 * @deprecated use {@link ElrenoCallback#of(Class)} on a typed call.
 */
@Deprecated
public class GenericElrenoCallback<T> implements Callback<ResponseBody> {

    @FunctionalInterface
    public interface ResultCallback<R> {
        void onResult(Call<ResponseBody> call, Response<R> response);
    }

    private final Class<T> mClass;
    private ResultCallback<T> mResultCallback;
    private ResultCallback<List<T>> mResultListCallback;
    private FailureCallback<ResponseBody> mFailureCallback;
    private CompleteCallback<ResponseBody> mCompleteCallback;

    public GenericElrenoCallback(Class<T> clazz) {
        mClass = clazz;
    }

    public GenericElrenoCallback<T> onResult(ResultCallback<T> callback) {
        mResultCallback = callback;
        return this;
    }

    public GenericElrenoCallback<T> onResultList(ResultCallback<List<T>> callback) {
        mResultListCallback = callback;
        return this;
    }

    public GenericElrenoCallback<T> onFailure(FailureCallback<ResponseBody> callback) {
        mFailureCallback = callback;
        return this;
    }

    public GenericElrenoCallback<T> onComplete(CompleteCallback<ResponseBody> callback) {
        mCompleteCallback = callback;
        return this;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (!response.isSuccessful()) {
            fail(call, ElrenoError.fromResponse(response));
            complete(call);
            return;
        }

        T result = null;
        List<T> resultList = null;
        try {
            // The body can be read only once, so both results are parsed from the same string.
            // An empty body gives null results.
            ResponseBody body = response.body();
            String json = body != null ? body.string() : "";
            if (!json.isEmpty()) {
                if (mResultCallback != null) {
                    result = JsonUtil.getMoshi().adapter(mClass).fromJson(json);
                }
                if (mResultListCallback != null) {
                    JsonAdapter<List<T>> listAdapter = JsonUtil.getMoshi().adapter(Types.newParameterizedType(List.class, mClass));
                    resultList = listAdapter.fromJson(json);
                }
            }
        } catch (IOException | JsonDataException e) {
            fail(call, e);
            complete(call);
            return;
        }

        if (mResultCallback != null) {
            mResultCallback.onResult(call, Response.success(result, response.raw()));
        }
        if (mResultListCallback != null) {
            mResultListCallback.onResult(call, Response.success(resultList, response.raw()));
        }
        complete(call);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        fail(call, t);
        complete(call);
    }

    private void fail(Call<ResponseBody> call, Throwable t) {
        if (mFailureCallback != null) {
            mFailureCallback.onFailure(call, t);
        }
    }

    private void complete(Call<ResponseBody> call) {
        if (mCompleteCallback != null) {
            mCompleteCallback.onComplete(call);
        }
    }
}
