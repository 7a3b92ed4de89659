package elreno.service.retrofit.callback;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.service.ElrenoError;

/**
 * Shared by several enqueued calls: it keeps each call's response and, once all of the expected
 * answers are in, calls the wrapped callback a single time. If every call got a 2xx response, the
 * wrapped onResponse gets the last one, and the others can be read with getResponseForCall.
 * Otherwise the wrapped onFailure gets the first failed call with its throwable, or an ElrenoError
 * for a non-2xx status.
 */
public class ElrenoRetrofitCountdownCallback<T> implements Callback<T> {

    private final Map<Call<T>, Response<T>> mResponses = new HashMap<>();
    private int mRemaining;
    private Callback<T> mWrappedCallback;
    private Call<T> mLastCall;
    private Response<T> mLastResponse;
    private boolean mFailed;
    private Call<T> mFailedCall;
    private Throwable mFailure;
    private boolean mDelivered;

    public ElrenoRetrofitCountdownCallback(int count) {
        this(count, null);
    }

    public ElrenoRetrofitCountdownCallback(int count, Callback<T> wrappedCallback) {
        mRemaining = count;
        mWrappedCallback = wrappedCallback;
    }

    /**
     * May be set after the calls were enqueued. If they have all answered by then, the result is
     * delivered right away.
     */
    public void setWrappedCallback(Callback<T> wrappedCallback) {
        synchronized (this) {
            mWrappedCallback = wrappedCallback;
        }
        deliverIfDone();
    }

    /**
     * The response received for the given call, or null if it has not answered or it failed.
     */
    public synchronized Response<T> getResponseForCall(Call<T> call) {
        return mResponses.get(call);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        synchronized (this) {
            mResponses.put(call, response);
            mLastCall = call;
            mLastResponse = response;
            if (!response.isSuccessful() && !mFailed) {
                mFailed = true;
                mFailedCall = call;
                mFailure = ElrenoError.fromResponse(response);
            }
            mRemaining--;
        }
        deliverIfDone();
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        synchronized (this) {
            if (!mFailed) {
                mFailed = true;
                mFailedCall = call;
                mFailure = t;
            }
            mRemaining--;
        }
        deliverIfDone();
    }

    private void deliverIfDone() {
        Callback<T> callback;
        boolean failed;
        synchronized (this) {
            if (mDelivered || mRemaining > 0 || mWrappedCallback == null) {
                return;
            }
            mDelivered = true;
            callback = mWrappedCallback;
            failed = mFailed;
        }

        if (failed) {
            callback.onFailure(mFailedCall, mFailure);
        } else {
            callback.onResponse(mLastCall, mLastResponse);
        }
    }
}
