/*
 * Retrofit callback contract with chainable success, failure and completion handlers. The static
 * factories return new ElrenoCallbackImpl instances typed by the given class, and the deprecated
 * ofGeneric builds a GenericElrenoCallback that keeps the class.
 */
package elreno.service.retrofit.callback;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public interface ElrenoCallback<T> extends Callback<T> {

    /**
     * Types the callback as ResponseBody, for calls whose body is taken raw.
     */
    public static ElrenoCallback<ResponseBody> empty() {
        return of(ResponseBody.class);
    }

    public static <T> ElrenoCallback<T> of(Class<T> clazz) {
        return new ElrenoCallbackImpl<>();
    }

    public static <T> ElrenoCallback<List<T>> ofList(Class<T> clazz) {
        return new ElrenoCallbackImpl<>();
    }

    @Deprecated
    public static <T> GenericElrenoCallback<T> ofGeneric(Class<T> clazz) {
        return new GenericElrenoCallback<>(clazz);
    }


    @Override abstract void onResponse(Call<T> call, Response<T> response);
    @Override abstract void onFailure(Call<T> call, Throwable t);
    /**
     * Each registration returns an ElrenoCallback so handlers can be chained, and the result can
     * be passed anywhere a Retrofit Callback is expected.
     */
    public abstract ElrenoCallback<T> onSuccess(SuccessCallback<T> callback);
    public abstract ElrenoCallback<T> onFailure(FailureCallback<T> callback);
    public abstract ElrenoCallback<T> onComplete(CompleteCallback<T> callback);
}
