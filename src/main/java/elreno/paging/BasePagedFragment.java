package elreno.paging;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrera.elreno.core.R;

import elreno.module.BaseModuleFragment;
import elreno.module.main.ElrenoLogger;
import elreno.module.main.view.ElrenoViewHolder;

/**
 * Pull-to-refresh list backed by a paged list. Subclasses supply the data source and the adapter.
 */
public abstract class BasePagedFragment<T> extends BaseModuleFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TextView mNoDataView;

    protected PagedListAdapter<T, ?> mPagedAdapter;
    private LiveData<PagedList<T>> mLivePagedList;
    private LiveData<DataSourceStatus> mLiveStatus;

    private static final int BASE_PAGE_COUNT = 15;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pull_to_refresh_container, container, false);
        mRefreshLayout = view.findViewById(R.id.pullToRefreshContainer);
        mRecyclerView = view.findViewById(R.id.pullToRefreshList);
        mNoDataView = view.findViewById(R.id.noData);
        // Also starts the first load, so the views above must be found before this call.
        setupAdapter();
        mRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onRefresh() {
        initializePages();
    }

    /**
     * Generate a new {@link RecyclerView.Adapter} and set it to the {@link #mRecyclerView}
     */
    private void setupAdapter() {
        mPagedAdapter = getAdapter();
        mRecyclerView.setAdapter(mPagedAdapter);

        initializePages();
    }

    /**
     * Each call builds a new factory and a new LiveData. A refresh therefore reloads from the
     * first page instead of reusing the old source.
     */
    private void initializePages() {
        // show the loading spinner
        mRefreshLayout.setRefreshing(true);
        // clear out the previous observer for the data
        if (mLivePagedList != null) {
            // Without this, the old list would keep submitting pages to the adapter alongside the
            // new one.
            mLivePagedList.removeObservers(this);
        }
        if (mLiveStatus != null) {
            mLiveStatus.removeObservers(this);
        }

        // setup a new factory that will create the data source
        ElrenoDataSourceFactory<String, T> dataSourceFactory =
                new ElrenoDataSourceFactory<>(this::createDataSource);
        // generate a new paged list
        mLivePagedList = new LivePagedListBuilder<>(dataSourceFactory, getPageConfig()).build();

        // setup observer for the list
        mLivePagedList.observe(this, this::updateList);

        // get the status of the data
        mLiveStatus = Transformations.switchMap(dataSourceFactory.getLiveDataSource(),
                ds -> getStatusFromDataSource(ds));
        mLiveStatus.observe(this, status -> statusObserver(status));
    }

    private void updateList(PagedList<T> pagedList) {
        // Lists that arrive once isValid() is false are dropped.
        if (isValid()) {
            mPagedAdapter.submitList(pagedList);
        }
    }

    private LiveData<DataSourceStatus> getStatusFromDataSource(DataSource<String, T> dataSource) {
        // Only this base type exposes a status. Any other source gets a LiveData that never emits,
        // so the spinner is never cleared by status.
        if (dataSource instanceof BaseElrenoItemKeyedDataSource) {
            return ((BaseElrenoItemKeyedDataSource<String, T>) dataSource).getStatus();
        }
        // send out a debug mode alert that a data source is not implemented
        ElrenoLogger.showDebugMessage(getApplicationContext(),
                new ClassNotFoundException(
                        getString(R.string.data_source_not_implemented,
                                dataSource.getClass().getSimpleName())));
        // else create a new one that will not post a value
        return new MutableLiveData<>();
    }

    private void statusObserver(DataSourceStatus status) {
        switch (status) {
            case DONE:
                doneRefreshing();
                // DONE with zero items leaves the no-data view as it was. Only EMPTY shows it.
                if (mPagedAdapter.getItemCount() > 0) {
                    // we have data turn off no data view
                    mNoDataView.setVisibility(View.GONE);
                }
                break;
            case ERROR:
                // The message can be null when ERROR came from a null response body.
                ElrenoLogger.showGenericError(getActivity(), status.getMessage());
                doneRefreshing();
                break;
            case LOADING:
                // Shows the spinner again for loads after the first, such as later pages.
                mRefreshLayout.setRefreshing(true);
                break;
            case EMPTY:
                // An EMPTY from a later page keeps existing rows, because the list then has items.
                // The list is the one just submitted: the adapter may still show the one before.
                if (mLivePagedList.getValue() == null || mLivePagedList.getValue().isEmpty()) {
                    mNoDataView.setVisibility(View.VISIBLE);
                    mNoDataView.setText(status.getMessage());
                } else {
                    mNoDataView.setVisibility(View.GONE);
                }
                doneRefreshing();
                break;
        }
    }

    /**
     * If the adapters not refreshing do nothing, else stop the refresh
     */
    private void doneRefreshing() {
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds the paging configuration used for the paged list
     * @return the page size configuration without placeholders
     */
    protected PagedList.Config getPageConfig() {
        // The page size is 15 by default. The initial load hint is left at the library default of
        // three pages, 45 items. With placeholders off, the list grows only as pages arrive.
        PagedList.Config.Builder configBuilder = new PagedList.Config.Builder();
        // number of items per page
        configBuilder.setPageSize(getPageCount());
        // if we know the number of items we are rendering we can give it to paged lists
        // to know how many placeholders to show. We currently don't know this so placeholders cannot
        // be done
        configBuilder.setEnablePlaceholders(false);
        return configBuilder.build();
    }

    /**
     * Create a new data source which will generate the key based access
     * @return an extending data source of type String (since we get our data with string based key)
     * and the type of {@link T}
     */
    protected abstract BaseElrenoItemKeyedDataSource<String, T> createDataSource();


    /**
     * @return the page count to use for {@link PagedList} per page
     */
    protected int getPageCount() {
        // Override to change the page size. PagedList.Config rejects values below 1.
        return BASE_PAGE_COUNT;
    }

    /**
     * This is required because a {@link PagedListAdapter} requires the type. The view holder
     * type must be a {@link ElrenoViewHolder} of the item type.
     * @return a new {@link PagedListAdapter} of the view holder class
     */
    protected abstract PagedListAdapter<T, ElrenoViewHolder<T>> getAdapter();
}
