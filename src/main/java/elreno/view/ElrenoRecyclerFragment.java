/*
 * Shows the result of a Retrofit call of type T in a RecyclerView with pull-to-refresh, and
 * switches to an error panel or a "no data" panel when a load fails or returns no rows. Subclasses
 * supply the call through refresh(Context, String) and build the first adapter in generateAdapter;
 * later results are cleared and re-added into the same adapter. Loads start on resume or when the
 * visible hint turns true, and each result passes through onResponse or onFailure to onComplete,
 * which picks the visible panel, then to an optional internal callback. A successful response with
 * an X-Ui-Revalidate header starts a second request whose result either shows a tap-to-refresh
 * button or reloads the list from cache.
 */
package elreno.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.melrera.elreno.core.R;

import java.util.Collection;
import java.util.Optional;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.ElrenoConfig;
import elreno.module.BaseModuleFragment;
import elreno.module.event.AdapterViewVisibilityCallback;
import elreno.module.main.ElrenoLogger;
import elreno.service.CacheControl;

public abstract class ElrenoRecyclerFragment<T, A extends ElrenoRecyclerAdapter> extends BaseModuleFragment
        implements Callback<T>, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Resource ids are kept in fields so that values set before the views exist are applied in
     * onCreateView.
     */
    private int mErrorIcon;
    private int mErrorMessage;
    private SwipeRefreshLayout mErrorPtrContainer;
    private TextView mErrorTextView;
    /**
     * Optional listener that receives each response and failure after this fragment has handled
     * it.
     */
    private Callback<T> mInternalCallback;
    private TextView mNoData;
    private Button mNoDataButton;
    private View.OnClickListener mNoDataButtonOnClickListener;
    private int mNoDataButtonTextResource;
    private int mNoDataDrawableResource;
    private int mNoDataStringResource;
    private LinearLayout mNoDataWrapper;
    private RecyclerView mRecycleView;
    private SwipeRefreshLayout mRecyclerPtrContainer;
    /**
     * Stays true until the first onComplete; onFailure uses it to choose the error text.
     */
    private boolean mFirst = true;
    private ExtendedFloatingActionButton mTapRefreshButton;
    /**
     * Receives background revalidation results; failures are ignored and the list is never
     * touched.
     */
    private Callback<T> mShowTapRefreshIfUpdatedCallback;
    /**
     * Set when a cache reload follows an unchanged revalidation, so that reload's response does
     * not start yet another revalidation.
     */
    private boolean mSkipNextRevalidate;

    /**
     * Builds the request for the given cache policy; an empty Optional means there is nothing to
     * request.
     */
    protected abstract Optional<Call<T>> refresh(Context context, @Nullable String cachePolicy);

    protected abstract A generateAdapter(T response);

    /**
     * Returns empty and calls onRefreshError when the fragment has no context or the subclass
     * gives no call; the caller must enqueue the call.
     */
    public final Optional<Call<T>> refresh(@Nullable String cachePolicy) {
        Optional<Call<T>> optCall = Optional.ofNullable(getContext())
                .flatMap(context -> refresh(context, cachePolicy));

        if (!optCall.isPresent()) {
            onRefreshError();
        }

        return optCall;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the defaults from the overridable getters before onCreateView runs, so the views
        // pick them up there.
        setErrorMessage(getErrorMessage());
        setErrorIconResourceId(getErrorIcon());
        setNoDataString(getNoDataString());
        setNoDataDrawable(getNoDataDrawable());
        setNoDataButtonText(getNoDataButtonText());
        setNoDataButtonOnClickListener(getNoDataButtonOnClick());
    }

    protected int getLayoutId() {
        return R.layout.view_descriptor_recycler_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);

        mRecyclerPtrContainer = (SwipeRefreshLayout) v.findViewById(R.id.recyclerPullToRefreshContainer);
        mRecyclerPtrContainer.setColorSchemeColors(ElrenoConfig.callToActionColor(getContext()));
        mRecyclerPtrContainer.setOnRefreshListener(this);

        mErrorPtrContainer = (SwipeRefreshLayout) v.findViewById(R.id.errorPullToRefreshContainer);
        mErrorPtrContainer.setColorSchemeColors(ElrenoConfig.callToActionColor(getContext()));
        mErrorPtrContainer.setOnRefreshListener(this);

        mErrorTextView = (TextView) v.findViewById(R.id.recyclerErrorTextView);
        // Ids of 0 or less are skipped, leaving the layout's own text.
        if (mErrorMessage > 0) {
            mErrorTextView.setText(mErrorMessage);
        }
        mErrorTextView.setCompoundDrawablesWithIntrinsicBounds(0, mErrorIcon, 0, 0);

        mRecycleView = (RecyclerView) v.findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mNoDataWrapper = (LinearLayout) v.findViewById(R.id.errorNoDataWrapper);
        mNoData = (TextView) v.findViewById(R.id.errorNoData);
        mNoDataButton = (Button) v.findViewById(R.id.errorNoDataButton);

        mTapRefreshButton = v.findViewById(R.id.tapRefreshButton);
        // Starts hidden; only showTapRefreshOnResponse shows it.
        mTapRefreshButton.hide();
        mTapRefreshButton.setOnClickListener(refreshButton -> refreshFromCache());

        mShowTapRefreshIfUpdatedCallback = new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                showTapRefreshOnResponse(response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
            }
        };

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Progress stays visible until onComplete hides it.
        showProgress();
    }

    @Override
    public final void setUserVisibleHint(boolean isVisible) {
        refreshOnVisible(isVisible);

        // Tell a visibility-aware adapter whether its container is now visible or hidden.
        if (mRecycleView != null && mRecycleView.getAdapter() instanceof AdapterViewVisibilityCallback) {
            AdapterViewVisibilityCallback c = (AdapterViewVisibilityCallback) mRecycleView.getAdapter();
            if (isVisible) {
                c.containerVisible(mRecycleView);
            } else {
                c.containerHidden(mRecycleView);
            }
        }

        super.setUserVisibleHint(isVisible);
    }

    /**
     * Refreshes only once resumed; onResume covers a hint that turned true earlier.
     */
    protected void refreshOnVisible(boolean isVisibleToUser) {
        if (isVisibleToUser && isResumed()) {
            onRefreshInternal();
        }
    }

    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onRefreshInternal();
        }
    }

    @CallSuper
    protected void onComplete() {
        mFirst = false;

        // Both spinners are stopped because the pull could have come from either container.
        mRecyclerPtrContainer.setRefreshing(false);
        mErrorPtrContainer.setRefreshing(false);
        hideProgress();

        // Without an adapter, or with no rows and no "no data" values, show the built-in error message.
        // With no rows but "no data" values set, show the "no data" wrapper instead.
        // Otherwise the recycler view stays visible.
        if (mRecycleView.getAdapter() == null
                || (mRecycleView.getAdapter().getItemCount() == 0 && !hasNoDataValues())) {
            mNoDataWrapper.setVisibility(View.GONE);
            mErrorTextView.setVisibility(View.VISIBLE);
            showError();
        } else if (mRecycleView.getAdapter().getItemCount() == 0 && hasNoDataValues()) {
            // hasNoDataValues guarantees a nonzero string id here.
            mNoData.setText(mNoDataStringResource);

            if (mNoDataDrawableResource > 0) {
                mNoData.setCompoundDrawablesWithIntrinsicBounds(0, mNoDataDrawableResource, 0, 0);
            }

            // The button appears only when both a text id and a listener are set.
            if (mNoDataButtonTextResource != 0 && mNoDataButtonOnClickListener != null) {
                mNoDataButton.setText(mNoDataButtonTextResource);
                mNoDataButton.setOnClickListener(mNoDataButtonOnClickListener);
                mNoDataButton.setVisibility(View.VISIBLE);
            } else {
                mNoDataButton.setVisibility(View.GONE);
            }

            mNoDataWrapper.setVisibility(View.VISIBLE);
            mErrorTextView.setVisibility(View.GONE);
            showError();
        }
    }

    /**
     * Only the string id counts; a drawable or button alone does not enable the "no data" panel.
     */
    private boolean hasNoDataValues() {
        return mNoDataStringResource != 0;
    }

    private void showError() {
        mRecyclerPtrContainer.setVisibility(View.GONE);
        mErrorPtrContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // The flag is read and cleared first, so it affects exactly this response, whether or not
        // it succeeded.
        boolean skipRevalidate = mSkipNextRevalidate;
        mSkipNextRevalidate = false;
        if (response.isSuccessful()) {
            if (!skipRevalidate) {
                revalidateInBackground(response);
            }

            mErrorPtrContainer.setVisibility(View.GONE);
            mRecyclerPtrContainer.setVisibility(View.VISIBLE);
            RecyclerView.Adapter a = mRecycleView.getAdapter();

            // The first success attaches a new adapter; later ones refill the attached adapter
            // with clear, add and notify.
            if (a == null) {
                mRecycleView.setAdapter(generateAdapter(response.body()));
            } else {
                A adapter = (A) a;
                clearAdapter();
                addDataToAdapter(adapter, response.body());
                updateAdapter();
            }
            onComplete();
        } else {
            ElrenoLogger.showDebugMessage(getActivity(), response);
            // An unsuccessful HTTP status goes through onFailure with a null throwable, so the
            // internal callback gets onFailure and then onResponse for the same call.
            onFailure(call, null);
        }

        if (mInternalCallback != null) {
            mInternalCallback.onResponse(call, response);
        }
    }

    private void revalidateInBackground(Response<T> response) {
        // Only the header's presence matters; its value is not read.
        if (response.headers().get("X-Ui-Revalidate") != null) {
            // kick off a background refresh
            startRefresh(null, mShowTapRefreshIfUpdatedCallback);
        }
    }

    @Override
    public final void onRefresh() {
        startRefresh(CacheControl.FORCE_REFRESH);
        hideTapRefreshButton();
    }

    private void startRefresh(String cachePolicy) {
        startRefresh(cachePolicy, this);
    }

    private void startRefresh(String cachePolicy, Callback<T> callback) {
        // When refresh returns empty nothing is enqueued, and onRefreshError has already run.
        refresh(cachePolicy).ifPresent(call -> call.enqueue(callback));
    }

    protected void addDataToAdapter(A adapter, T response) {
        // Only Collection bodies are added; for any other type nothing is added unless a subclass
        // overrides this.
        if (response instanceof Collection) {
            adapter.addAll((Collection) response);
        }
    }

    public void onFailure(Call<T> call, Throwable throwable) {
        // When isValid() is false nothing happens: no message, no onComplete and no internal
        // callback.
        if (isValid()) {
            if (mFirst) {
                // The first load passes 0 as the message id; later loads pass the loading-failed
                // toast string.
                ElrenoLogger.showPrettyError(getActivity(), throwable, 0);
            } else {
                ElrenoLogger.showPrettyError(getActivity(), throwable, R.string.event_loading_failed_toast);
            }
            onComplete();

            if (mInternalCallback != null) {
                mInternalCallback.onFailure(call, throwable);
            }
        }
    }

    /**
     * Hook called when no call could be built; empty by default.
     */
    public void onRefreshError() {

    }

    public void setErrorIconResourceId(int errorIcon) {
        mErrorIcon = errorIcon;
        if (mErrorTextView != null) {
            mErrorTextView.setCompoundDrawablesWithIntrinsicBounds(0, errorIcon, 0, 0);
        }
    }

    public void setErrorMessage(int errorMessage) {
        mErrorMessage = errorMessage;
        if (mErrorTextView != null) {
            mErrorTextView.setText(errorMessage);
        }
    }

    /**
     * Removing first means adding the same listener twice leaves a single registration; nothing
     * happens before the view exists.
     */
    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        if (mRecycleView != null) {
            mRecycleView.removeOnScrollListener(listener);
            mRecycleView.addOnScrollListener(listener);
        }
    }

    public void updateAdapter() {
        if (mRecycleView.getAdapter() != null) {
            mRecycleView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returns null until the first successful response attaches an adapter.
     */
    @Deprecated
    protected A getAdapter() {
        return (A) mRecycleView.getAdapter();
    }

    protected Optional<A> getOptionalAdapter() {
        return Optional.ofNullable((A) mRecycleView.getAdapter());
    }

    protected RecyclerView getRecyclerView() {
        return mRecycleView;
    }

    protected SwipeRefreshLayout getPtrContainer() {
        return mRecyclerPtrContainer;
    }

    /**
     * Clears the data without notifying; updateAdapter does the notify.
     */
    public void clearAdapter() {
        if (mRecycleView.getAdapter() != null) {
            ((ElrenoRecyclerAdapter) mRecycleView.getAdapter()).clear();
        }
    }

    public boolean isFirstLoad() {
        return mFirst;
    }

    public void setNoDataString(int noData) {
        mNoDataStringResource = noData;
    }

    public void setNoDataDrawable(int drawable) {
        mNoDataDrawableResource = drawable;
    }

    public void setNoDataButtonText(int textResource) {
        mNoDataButtonTextResource = textResource;
    }

    public void setNoDataButtonOnClickListener(View.OnClickListener onClickListener) {
        mNoDataButtonOnClickListener = onClickListener;
    }

    /**
     * Returning 0 disables the "no data" panel, so an empty list shows the error message.
     */
    public int getNoDataString() {
        return 0;
    }

    public int getNoDataDrawable() {
        return 0;
    }

    public int getNoDataButtonText() {
        return 0;
    }

    public View.OnClickListener getNoDataButtonOnClick() {
        return null;
    }

    public int getErrorMessage() {
        return R.string.view_page_error_body;
    }

    public int getErrorIcon() {
        return R.drawable.team_failure;
    }

    public void setInternalCallback(Callback<T> callback) {
        mInternalCallback = callback;
    }

    /**
     * Normal visible or resumed load using the default cache policy.
     */
    protected void onRefreshInternal() {
        startRefresh(CacheControl.DEFAULT);
        hideTapRefreshButton();
    }

    private void hideTapRefreshButton() {
        if (mTapRefreshButton != null && mTapRefreshButton.isShown()) {
            mTapRefreshButton.hide();
        }
    }

    private void refreshFromCache() {
        // The spinner is started by hand because this path does not come from a pull gesture.
        mRecyclerPtrContainer.setRefreshing(true);
        // Standard HTTP Cache-Control directive that asks for a stored response without going to
        // the network.
        String noNetwork = "only-if-cached";
        startRefresh(noNetwork);
        hideTapRefreshButton();
    }

    private void showTapRefreshOnResponse(Response<T> response) {
        // Example: a response served wholly from cache has no network response, and a conditional
        // request answered 304 Not Modified has code 304; both give false.
        boolean networkCalled = response.raw().networkResponse() != null &&
                response.raw().networkResponse().code() != 304;

        boolean updated = networkCalled && response.isSuccessful() && hasContentChanged(response);

        // View changes are posted to the UI thread and skipped when the fragment is not visible or
        // has no activity.
        if (getUserVisibleHint() && getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (mTapRefreshButton != null) {
                    // With no network hit the button is hidden; with changed content it is shown;
                    // with a network hit but no change the list is reloaded from the fresh cache,
                    // and the skip flag stops that reload from revalidating again.
                    if (!networkCalled && mTapRefreshButton.isShown()) {
                        mTapRefreshButton.hide();
                    } else if (updated && !mTapRefreshButton.isShown()) {
                        mTapRefreshButton.show();
                    } else if (networkCalled && !updated) {
                        if (mTapRefreshButton.isShown()) {
                            mTapRefreshButton.hide();
                        }
                        mSkipNextRevalidate = true;
                        refreshFromCache();
                    }
                }
            });
        }
    }

    /**
     * The default counts every successful network response as changed.
     */
    protected boolean hasContentChanged(Response<T> response) {
        return true;
    }
}
