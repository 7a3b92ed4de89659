package elreno.service.retrofit.callback;

import retrofit2.Call;
import retrofit2.Response;

import elreno.service.ElrenoError;

/**
 * Routes a 2xx response to the success handler, and a failure or any other status to the failure
 * handler with an ElrenoError carrying the code and error body. The complete handler runs after
 * either. Every handler is optional.
 */
class ElrenoCallbackImpl<T> implements ElrenoCallback<T> {

    private SuccessCallback<T> mSuccessCallback;
    private FailureCallback<T> mFailureCallback;
    private CompleteCallback<T> mCompleteCallback;

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            if (mSuccessCallback != null) {
                mSuccessCallback.onSuccess(call, response);
            }
        } else if (mFailureCallback != null) {
            mFailureCallback.onFailure(call, ElrenoError.fromResponse(response));
        }
        complete(call);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (mFailureCallback != null) {
            mFailureCallback.onFailure(call, t);
        }
        complete(call);
    }

    @Override
    public ElrenoCallback<T> onSuccess(SuccessCallback<T> callback) {
        mSuccessCallback = callback;
        return this;
    }

    @Override
    public ElrenoCallback<T> onFailure(FailureCallback<T> callback) {
        mFailureCallback = callback;
        return this;
    }

    @Override
    public ElrenoCallback<T> onComplete(CompleteCallback<T> callback) {
        mCompleteCallback = callback;
        return this;
    }

    private void complete(Call<T> call) {
        if (mCompleteCallback != null) {
            mCompleteCallback.onComplete(call);
        }
    }
}
