/*
 * Supplies ExoPlayer data sources that read video through one shared disk cache. A single
 * instance, built lazily from the application context, owns a SimpleCache in the app cache
 * directory, capped by least-recently-used eviction. It also owns an upstream factory that reports
 * to a bandwidth meter. Each createDataSource call wraps a fresh upstream source with that cache,
 * reading cached data through a file source and writing new data through a chunking sink.
 */
package elreno.module.video;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

import elreno.ElrenoConfig;

public class ElrenoVideoCache implements DataSource.Factory {

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, which still fits the int arithmetic before widening.
     */
    private final static long MAX_CACHE_SIZE = 100 * 1024 * 1024; // goal is 100 MB

    private static final String MEDIA_DIR = "exoplayer_cache";

    /**
     * Kept static so every caller shares one SimpleCache over the same folder.
     */
    private static ElrenoVideoCache mVideoCacheInstance;

    private final SimpleCache mSimpleCache;
    private final DefaultDataSourceFactory mDefaultDataSourceFactory;
    private final CacheDataSource.EventListener mEventListener;

    public static ElrenoVideoCache getInstance(Context context) {
        if(mVideoCacheInstance == null) {
            // The application context keeps the static field from holding an activity.
            mVideoCacheInstance = new ElrenoVideoCache(context.getApplicationContext());
        }
        return mVideoCacheInstance;
    }

    @SuppressWarnings("deprecation")
    private ElrenoVideoCache(Context context) {
        DefaultBandwidthMeter bandwidthMeter
                = new DefaultBandwidthMeter.Builder(context).build();

        ExoDatabaseProvider databaseProvider = new ExoDatabaseProvider(context);
        // Once stored spans exceed MAX_CACHE_SIZE, the spans used longest ago are deleted first.
        LeastRecentlyUsedCacheEvictor cacheEvictor
                = new LeastRecentlyUsedCacheEvictor(MAX_CACHE_SIZE);
        mEventListener = createDebugEventListener();
        mSimpleCache = new SimpleCache(new File(context.getCacheDir(), MEDIA_DIR), cacheEvictor,
                databaseProvider);
        // Non-network URIs are read directly, and HTTP(S) goes to the HTTP factory with a user
        // agent built from the app name.
        mDefaultDataSourceFactory = new DefaultDataSourceFactory(context, bandwidthMeter,
                new DefaultHttpDataSourceFactory(Util.getUserAgent(context, ElrenoConfig.appName(context)), bandwidthMeter));
    }

    @Override
    public DataSource createDataSource() {
        // Written data is split into files of at most 5 * 1024 * 1024 = 5,242,880 bytes. Reads
        // wait while another reader holds a span, and a cache error switches the rest of the read
        // to upstream.
        return new CacheDataSource(mSimpleCache, mDefaultDataSourceFactory.createDataSource(),
                new FileDataSource(), new CacheDataSink(mSimpleCache, 5 * 1024 * 1024),
                CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
                mEventListener);
    }

    private CacheDataSource.EventListener createDebugEventListener() {
        // With a null listener, CacheDataSource reports no cache events.
        return null;
    }
}
