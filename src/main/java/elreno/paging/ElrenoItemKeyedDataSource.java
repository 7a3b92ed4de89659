package elreno.paging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.ItemKeyedDataSource;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class to help facilitate paging data and observing that data to ensure pages are loading state correctly
 * This is the implementation for handling a list returned directly from the call
 */
public abstract class ElrenoItemKeyedDataSource<K, V> extends BaseElrenoItemKeyedDataSource<K, V> {

    /**
     * Wraps a load callback so each page also posts a status. On failure the load callback is
     * never called.
     */
    protected Callback<List<V>> createCallback(final ItemKeyedDataSource.LoadCallback<V> callback) {
        return new Callback<List<V>>() {

            @Override
            public void onResponse(@NonNull Call<List<V>> call, @NonNull Response<List<V>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(@NonNull Call<List<V>> call, @NonNull Throwable t) {
                postStatus(DataSourceStatus.ERROR, t.getMessage());
            }
        };
    }

    private void handleResponse(Response<List<V>> response, ItemKeyedDataSource.LoadCallback<V> callback) {
        // don't change order of if call on the onResult so that calls are done in order they
        // are expected
        if (response.body() != null) {
            // DONE is posted before the result is handed on. A non-2xx response has a null body
            // and ends in ERROR with no new message.
            postStatus(DataSourceStatus.DONE);
            callback.onResult(response.body());
        } else {
            postStatus(DataSourceStatus.ERROR);
        }
    }

    /**
     * Creates the call to get new data for the given parameters.
     * @param key the key that should be used for this data set to know what page we are on
     * @param requestType what type of request is this
     * @param loadSize how many items should be in this page
     * @return the call that loads the page
     */
    protected abstract Call<List<V>> performRequest(@Nullable String key, String requestType, int loadSize);
}
