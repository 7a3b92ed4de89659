/*
 * Single-method hook that receives a Retrofit call and its response, usable as a lambda.
 */
package elreno.service.retrofit.callback;

import retrofit2.Call;
import retrofit2.Response;

@FunctionalInterface
public interface SuccessCallback<T> {
    void onSuccess(Call<T> call, Response<T> response);
}
