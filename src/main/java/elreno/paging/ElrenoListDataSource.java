package elreno.paging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.ItemKeyedDataSource;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Like ElrenoItemKeyedDataSource, but the response is a wrapper whose getList() holds the page.
 * An empty page also reports EMPTY with text from the response.
 */
public abstract class ElrenoListDataSource<K, V, T extends ElrenoListDataSource.ElrenoList<V>> extends BaseElrenoItemKeyedDataSource<K, V> {
    /**
     * Response wrapper that exposes the list of items of a page
     * @param <T> the item type
     */
    public interface ElrenoList<T> {
        List<T> getList();
    }

    protected  Callback<T> createCallback(final ItemKeyedDataSource.LoadCallback<V> callback) {
        return new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
                postStatus(DataSourceStatus.ERROR, t.getMessage());
            }
        };
    }

    private void handleResponse(Response<T> response, ItemKeyedDataSource.LoadCallback<V> callback) {
        // don't change order of if call on the onResult so that calls are done in order they
        // are expected
        if (response.body() != null) {
            postStatus(DataSourceStatus.DONE);
            callback.onResult(response.body().getList());
            // An empty page posts DONE then EMPTY. Both go through postValue, so the observer may
            // see only EMPTY.
            if (response.body().getList().isEmpty()) {
                postStatus(DataSourceStatus.EMPTY, getEmptyStateTextFromResponse(response.body()));
            }
        } else {
            // A null body, as on a non-2xx response, posts ERROR without setting a message.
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
    protected abstract Call<T> performRequest(@Nullable String key, String requestType, int loadSize);

    protected abstract String getEmptyStateTextFromResponse(T response);
}
