/*
 * Fetches the organization's navigation config over Retrofit and publishes it through a LiveData
 * held by a single process-wide instance. The first fetch uses default cache control. If that
 * response carries an X-Ui-Revalidate header, a second forced-refresh fetch follows, and its
 * result replaces the first through a separate background callback. A failed first fetch discards
 * the instance, so the next initialize or getInstance call starts over. The value held before each
 * update is kept as the previous config.
 */
package elreno.providers;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melrera.elreno.fan360.config.MainElrenoConfig;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.ElrenoConfig;
import elreno.service.CacheControl;
import elreno.service.retrofit.RetrofitOrganizationService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

/**
 * Manages the Navigation config that is fetched from Elreno. This component can be used throughout the
 * app to fetch the config information.
 */
public class ElrenoConfigProvider {

    /**
     * volatile so the double-checked creation in initialize publishes a fully built instance to
     * other threads.
     */
    private static volatile ElrenoConfigProvider sConfigProvider;

    private MutableLiveData<MainElrenoConfig> mMainConfig = new MutableLiveData<>();
    private MainElrenoConfig mPreviousConfig;

    /**
     * Handles the forced-refresh result. With active observers, it posts only a non-null body that
     * differs from the current value by equals, so observers are not woken for an unchanged
     * config. Without observers it always hands the body to updateConfig, which drops null.
     * Failures are ignored and leave the first result in place.
     */
    private Callback<MainElrenoConfig> mBackgroundRefreshCallback = new Callback<MainElrenoConfig>() {
        @Override
        public void onResponse(Call<MainElrenoConfig> call, Response<MainElrenoConfig> response) {
            if (response.isSuccessful()) {
                if(mMainConfig.hasActiveObservers()) {
                    MainElrenoConfig newConfig = response.body();
                    if (newConfig != null && !Objects.equals(newConfig, mMainConfig.getValue())) {
                        updateConfig(newConfig);
                    }
                } else {
                    updateConfig(response.body());
                }
            }
        }

        @Override
        public void onFailure(Call<MainElrenoConfig> call, Throwable t) {
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // Initialization

    private ElrenoConfigProvider(Context context, Callback<MainElrenoConfig> callback) {
        init(context, callback);
    }

    /**
     * Creates the provider and fetches the config from the API.
     *
     * @param context the context executing this request - a reference could be held to this context
     */
    public static void initialize(Context context, Callback<MainElrenoConfig> callback) {
        if (sConfigProvider == null) {
            synchronized (ElrenoConfigProvider.class) {
                if (sConfigProvider == null) {
                    sConfigProvider = new ElrenoConfigProvider(context, callback);
                }
            }
        } else if (callback != null) {
            // A provider made earlier without a callback (e.g. for the sponsor logo) fetches again for this one.
            sConfigProvider.init(context, callback);
        }
    }

    /**
     * Creates the instance with no caller callback when none exists. The returned instance may not
     * hold a config yet, because the fetch is asynchronous.
     */
    public static ElrenoConfigProvider getInstance(Context context) {
        if(sConfigProvider == null) {
            initialize(context, null);
        }
        return sConfigProvider;
    }

    ///////////////////////////////////////////////////////////////////////////
    // API call to fetch Elreno config

    private void init(final Context context, final Callback<MainElrenoConfig> callback) {
        Callback<MainElrenoConfig> elrenoCallback = new Callback<MainElrenoConfig>() {

            @Override
            public void onResponse(Call<MainElrenoConfig> call, Response<MainElrenoConfig> response) {
                if (response.isSuccessful()) {
                    // Check the content for new data from the server
                    if (response.headers().get("X-Ui-Revalidate") != null) {
                        // Starts a fetch that bypasses the cache. This cached body is still posted
                        // and passed to the caller below, and the refreshed one replaces it later
                        // through mBackgroundRefreshCallback.
                        ElrenoConfigProvider.this.loadConfig(context, mBackgroundRefreshCallback, CacheControl.FORCE_REFRESH);
                    }
                    updateConfig(response.body());
                    if (callback != null) {
                        callback.onResponse(call, response);
                    }
                } else {
                    // A non-success HTTP status is treated like a network failure, and the caller
                    // receives a null throwable.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<MainElrenoConfig> call, Throwable t) {
                // Dropping the instance lets the next initialize or getInstance build a new one
                // and fetch again.
                sConfigProvider = null;
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        };

        loadConfig(context, elrenoCallback, CacheControl.DEFAULT);
    }

    private void loadConfig(Context context, Callback<MainElrenoConfig> elrenoCallback, String cacheControl) {
        RetrofitOrganizationService orgService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitOrganizationService.class);
        // Without a service no request is made, so neither the internal callback nor the caller's
        // callback is ever invoked.
        if(orgService == null) {
           return;
        }
        orgService.getNavigationConfigForOrg(ElrenoConfig.organizationMnemonic(), cacheControl).enqueue(elrenoCallback);
    }

    public static void clear() {
        sConfigProvider = null;
    }

    /**
     * Records the current value as previous before posting. postValue delivers on the main thread
     * later, so getMainConfig can still return the old config right after this call.
     */
    private void updateConfig(MainElrenoConfig config) {
        if (mMainConfig == null) {
            mMainConfig = new MutableLiveData<>();
        } else {
            mPreviousConfig = mMainConfig.getValue();
        }

        if(config != null) {
            mMainConfig.postValue(config);
        }
    }

    public MainElrenoConfig getMainConfig() {
        return mMainConfig == null ? null : mMainConfig.getValue();
    }

    public LiveData<MainElrenoConfig> getObservableConfigData() {
        return mMainConfig;
    }

    public MainElrenoConfig getPreviousConfig() {
        return mPreviousConfig;
    }
}
