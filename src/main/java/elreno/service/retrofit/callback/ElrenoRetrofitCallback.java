package elreno.service.retrofit.callback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splits Retrofit's onResponse into onSuccess for 2xx responses and onHttpError for every other
 * status. Transport failures still go to onFailure.
 */
public abstract class ElrenoRetrofitCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(call, response);
        } else {
            onHttpError(call, response);
        }
    }

    protected abstract void onSuccess(Call<T> call, Response<T> response);

    protected abstract void onHttpError(Call<T> call, Response<T> response);
}
