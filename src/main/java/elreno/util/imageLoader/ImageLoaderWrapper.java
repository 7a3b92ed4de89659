package elreno.util.imageLoader;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import elreno.initializers.ImageLoaderInitializer;

/**
 * This class will use lazy initialization to prevent calls to get a loader before they are inited
 */
public class ImageLoaderWrapper {

    public static ImageLoader getLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Initializes lazily on first use, so callers need not run the initializer beforehand; the
        // given context is used only for that first init.
        if (!imageLoader.isInited()) {
            ImageLoaderInitializer initializer = new ImageLoaderInitializer();
            initializer.init(context);
            imageLoader = ImageLoader.getInstance();
        }
        return imageLoader;
    }
}
