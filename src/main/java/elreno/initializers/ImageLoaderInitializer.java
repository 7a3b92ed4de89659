/*
 * Configures the library's singleton ImageLoader once, using the app's default display options and
 * a disk cache whose files expire after a maximum age. Because the ImageLoader is a singleton,
 * init must run before any image loads, and it is meant to be called only once.
 */
package elreno.initializers;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import elreno.providers.DefaultImageOptionsProvider;
import elreno.service.ElrenoFakeJpegFileNameGenerator;

public class ImageLoaderInitializer {
    /**
     * The library measures this age in seconds: 60*60*24*7 = 604800.
     */
    private static final long BITMAP_MAX_CACHE_TIME = 60*60*24*7; // seven days

    public void init(Context context) {
        DisplayImageOptions displayImageOptions = DefaultImageOptionsProvider.getInstance(context).getDefaultDisplayImageOptions();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // The primary cache goes in the app cache directory, and a reserve directory is used when
        // the primary one cannot be used. File names come from the app's own name generator.
        builder.diskCache(new LimitedAgeDiskCache(StorageUtils.getCacheDirectory(context), createReserveDiskCacheDir(context), new ElrenoFakeJpegFileNameGenerator(), BITMAP_MAX_CACHE_TIME));

        // With LIFO, the most recently queued image requests are processed first.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.defaultDisplayImageOptions(displayImageOptions);
        builder.writeDebugLogs();

        ImageLoaderConfiguration config = builder.build();

        // These switch off the library's log output after the configuration has been built.
        L.writeLogs(false);
        L.writeDebugLogs(false);
        ImageLoader.getInstance().init(config);
    }

    /**
     * A subdirectory is used when it already exists or can be created; otherwise the method falls
     * back to the cache directory itself. External storage is not preferred here.
     */
    private File createReserveDiskCacheDir(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context, false);
        File individualCacheDir = new File(cacheDir, "uil-images");
        if (individualCacheDir.exists() || individualCacheDir.mkdir()) {
            cacheDir = individualCacheDir;
        }
        return cacheDir;
    }
}
