/*
 * Builds one shared set of image display options on first request and hands the same options
 * object to every later caller.
 */
package elreno.providers;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import elreno.ElrenoConfig;

/**
 * A Singleton Class that can be used to provide {@link DisplayImageOptions} for an {@link com.nostra13.universalimageloader.core.ImageLoader} object.
 */
public class DefaultImageOptionsProvider {

    private final DisplayImageOptions mDisplayImageOptions;
    private static DefaultImageOptionsProvider sOptionsProvider;

    /**
     * Lazily creates the instance on the first call. Only that call's context is used to pick the
     * placeholder, and later contexts are ignored.
     */
    public static DefaultImageOptionsProvider getInstance(Context context) {
        if(sOptionsProvider == null) {
            sOptionsProvider = new DefaultImageOptionsProvider(context);
        }
        return sOptionsProvider;
    }

    private DefaultImageOptionsProvider(Context context) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The same placeholder covers both an empty URI and a failed load. Views are reset before
        // loading, images are cached in memory and on disk, and they appear with a 300 ms fade-in.
        builder.showImageForEmptyUri(ElrenoConfig.placeholderImage(context));
        builder.showImageOnFail(ElrenoConfig.placeholderImage(context));
        builder.resetViewBeforeLoading(true);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.displayer(new FadeInBitmapDisplayer(300));
        mDisplayImageOptions = builder.build();
    }

    public DisplayImageOptions getDefaultDisplayImageOptions() {
        return mDisplayImageOptions;
    }
}
