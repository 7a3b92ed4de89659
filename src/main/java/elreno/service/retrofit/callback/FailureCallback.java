/*
 * Receives a failed call with its throwable: a transport error or an ElrenoError.
 */
package elreno.service.retrofit.callback;

import retrofit2.Call;

@FunctionalInterface
public interface FailureCallback<T> {
    void onFailure(Call<T> call, Throwable t);
}
