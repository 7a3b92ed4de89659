package elreno.paging;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import java.util.function.Supplier;

/**
 * Creates data sources from the given supplier and publishes each new one, so observers of a
 * source's state follow it across invalidations.
 */
public class ElrenoDataSourceFactory<K, V> extends DataSource.Factory<K, V> {

    private final Supplier<? extends DataSource<K, V>> mDataSourceSupplier;
    private final MutableLiveData<DataSource<K, V>> mLiveDataSource = new MutableLiveData<>();

    public ElrenoDataSourceFactory(Supplier<? extends DataSource<K, V>> dataSourceSupplier) {
        mDataSourceSupplier = dataSourceSupplier;
    }

    @Override
    public DataSource<K, V> create() {
        DataSource<K, V> dataSource = mDataSourceSupplier.get();
        // create() runs on a background thread, hence postValue.
        mLiveDataSource.postValue(dataSource);
        return dataSource;
    }

    public LiveData<DataSource<K, V>> getLiveDataSource() {
        return mLiveDataSource;
    }
}
