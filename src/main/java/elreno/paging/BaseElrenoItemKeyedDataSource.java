package elreno.paging;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.ItemKeyedDataSource;

/**
 * Base version of a {@link ItemKeyedDataSource} that will expose the current status of the list
 */
public abstract class BaseElrenoItemKeyedDataSource<K, V> extends ItemKeyedDataSource<K, V> {

    /**
     * One status stream per source instance. A refresh creates a new source and so a new stream.
     */
    private final MutableLiveData<DataSourceStatus> liveStatus = new MutableLiveData<>();

    public LiveData<DataSourceStatus> getStatus() {
        return liveStatus;
    }

    protected void postStatus(DataSourceStatus status) {
        // postValue lets background loads report, but quick successive posts may reach observers
        // only as the last one.
        liveStatus.postValue(status);
    }

    protected void postStatus(DataSourceStatus status, String message) {
       // The message stays on that status constant for later posts that don't set one.
       status.setMessage(message);
       liveStatus.postValue(status);
    }
}
