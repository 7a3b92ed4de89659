package elreno.service.retrofit.callback;

import android.content.Context;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import elreno.module.main.ElrenoLogger;
import elreno.service.ElrenoError;

public abstract class ElrenoRetrofitErrorCallback<T> extends ElrenoRetrofitCallback<T> {

    private Context mContext;

    public ElrenoRetrofitErrorCallback(Context context) {
        this.mContext = context;
    }

    @Override protected void onHttpError(Call<T> call, Response<T> response) {
        ElrenoError elrenoError = null;
        try {
            // If the error body cannot be read, elrenoError carries the response code with the
            // read failure as its cause, and onFailure below still runs.
            String errorMessage = response.errorBody().string();
            elrenoError = new ElrenoError(response.code(), errorMessage);
            // The debug message needs a context; without one the error is only passed on.
            if (mContext != null) {
                ElrenoLogger.showDebugMessage(mContext, elrenoError);
            }
        } catch (IOException e) {
            elrenoError = new ElrenoError(response.code());
            elrenoError.initCause(e);
        }
        onFailure(call, elrenoError);
    }

    @Override public abstract void onFailure(Call<T> call, Throwable t);
}
