/*
 * Runs once a call is finished, whether it succeeded or failed.
 */
package elreno.service.retrofit.callback;

import retrofit2.Call;

@FunctionalInterface
public interface CompleteCallback<T> {
    void onComplete(Call<T> call);
}
