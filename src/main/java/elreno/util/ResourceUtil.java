/*
 * Resolves resource names into strings, drawable ids and tinted drawables at run time through
 * Resources.getIdentifier. Where a build may carry a branded variant, it prefers the
 * brand_-prefixed name. It also builds looping frame animations from sequentially numbered
 * drawables. A lookup that finds nothing returns 0, an empty string or null depending on the
 * method, instead of throwing. Animations are decoded on an AsyncTask worker thread, and the
 * result, which can be null, goes to a Consumer on the main thread.
 */
package elreno.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.Locale;
import java.util.function.Consumer;

import elreno.OS;
import elreno.domain.DisplayNameProvider;

public final class ResourceUtil {

    /**
     * Decode options for animation frames. The plain set keeps the bitmap's defaults. The shrink
     * set halves each dimension and uses 16-bit RGB_565 pixels, cutting a frame's memory roughly
     * eightfold against full-size ARGB_8888.
     */
    private static final BitmapFactory.Options LOYALTY_ANIMATION_OPTIONS;
    private static final BitmapFactory.Options LOYALTY_ANIMATION_SHRINK_OPTIONS;
    private static final String AUDIO_ANIMATION_NAME = "audio_animation_";
    /**
     * Frame length in milliseconds for animations built without an explicit duration.
     */
    private static final int DEFAULT_FRAME_LENGTH = 30;
    // 5 fps (1000ms / 5 = 200ms)
    private static final int AUDIO_ANIMATION_FRAME_LENGTH = 200;
    
    static {
        LOYALTY_ANIMATION_OPTIONS = new BitmapFactory.Options();
        LOYALTY_ANIMATION_SHRINK_OPTIONS = new BitmapFactory.Options();
        LOYALTY_ANIMATION_SHRINK_OPTIONS.inSampleSize = 2;
        LOYALTY_ANIMATION_SHRINK_OPTIONS.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    private ResourceUtil() {}
    
    public static String getStringByResName(final Context context, final String value) {
        int index = value.indexOf("/");
        if (value.startsWith("@string/")) {
            return getStringFromResource(context, value.substring(index+1));
        } else if (value.startsWith("@provider/")) {
            return getStringFromProvider(value.substring(index+1));
        } else {
            return value;
        }
    }
    
    public static String getStringByResNameAllCaps(final Context context, final String value) {
        return LocalizedStringUtil.toUpperCase(getStringByResName(context, value));
    }

    public static int getDrawableIdByResName(final Context context, String drawable) {
        // Strips an optional "@drawable/" prefix, so "@drawable/icon" and "icon" resolve the same
        // way. An empty name yields 0 without a lookup.
        if (drawable.startsWith("@drawable/")) {
            drawable = drawable.substring(drawable.indexOf("/")+1);
        }

        if (!TextUtils.isEmpty(drawable)) {
            final Resources resources = context.getResources();
            return resources.getIdentifier(drawable, "drawable", context.getPackageName());
        }

        return 0;
    }

    public static String getStringFromResource(final Context context,
                                               final String stringIdentifier) {
        // Returns "" for an empty identifier, a null context, or a name with no string resource,
        // so callers never get null.
        if (!TextUtils.isEmpty(stringIdentifier) && context != null) {
            final int idx = context.getResources().getIdentifier(stringIdentifier,
                    "string", context.getPackageName());

            if (idx != 0) {
                return context.getResources().getString(idx);
            }
        }

        return "";
    }

    /**
     * The class must implement DisplayNameProvider and have an accessible no-argument constructor.
     * Any failure, including a missing class or a failing getDisplayName, gives "".
     */
    private static String getStringFromProvider(final String providerClassName) {
        String result = "";
        try {
            final Class<?> providerClass = Class.forName(providerClassName);

            //noinspection unchecked
            final DisplayNameProvider provider = ((Class<DisplayNameProvider>)providerClass).newInstance();
            result = provider.getDisplayName();
        } catch(final Exception ex) {
            result = "";
        }

        return result;
    }

    public static String getBrandedStringByName(final Context context, final String identifier) {
        final Resources resources = (context != null) ? context.getResources() : null;

        if (resources != null) {
            // there are cases where the identifier isn't prefixed with brand so it makes it less useful
            // for accessing branded vs non-branded configuration identifiers
            final String brandPrefixIdentifier = identifier.startsWith("brand_") ? identifier : "brand_" + identifier;
            final int idx = resources.getIdentifier(brandPrefixIdentifier, "string", context.getPackageName());
            if (idx != 0) {
                return resources.getString(idx);
            }

            // replace removes every "brand_" occurrence, not only the leading one.
            final String fallbackNoPrefixIdentifier = identifier.startsWith("brand_") ? identifier.replace("brand_", "") : identifier;
            final int fallbackIdx = resources.getIdentifier(fallbackNoPrefixIdentifier, "string", context.getPackageName());
            if (fallbackIdx != 0) {
                return resources.getString(fallbackIdx);
            }
        }

        // Returns null, not "", when the context is null or neither name exists.
        return null;
    }

    /**
     * A null type or null context yields 0 before any lookup.
     */
    public static int getBrandedResourceIdByName(final Context context, final String name, final ResourceType type) {
        if (type == null) {
            return 0;
        }

        Resources resources = (context != null) ? context.getResources() : null;

        if (resources != null) {
            // The enum name in lower case gives the resource type, for example DRAWABLE becomes
            // "drawable". The branded name is tried first, then the plain one.
            int result = resources.getIdentifier("brand_" + name, type.toString().toLowerCase(Locale.US),
                    context.getPackageName());

            if (result != 0) {
                return result;
            } else {
                return resources.getIdentifier(name, type.toString().toLowerCase(Locale.US),
                        context.getPackageName());
            }
        }

        return 0;
    }

    public static int getGalleryIconFromStringValue(final Context context, final String identifier) {
        if (!TextUtils.isEmpty(identifier)) {
            final Resources resources = (context != null) ? context.getResources() : null;

            if (resources != null) {
                // The identifier "star" resolves the drawable "gallery_icon_star". An empty
                // identifier or null context gives 0.
                return resources.getIdentifier("gallery_icon_" + identifier, "drawable", context.getPackageName());
            }
        }

        return 0;
    }

    public static Drawable getColoredDrawable(final Context context,
                                              final String galleryIconName,
                                              final String galleryIconTint) {
        // The hex string is turned into a colour int, which is applied directly as the tint
        // colour.
        return getColoredDrawableHelp(context, galleryIconName, ColorUtil.getColorFromHexString(galleryIconTint));
    }

    public static Drawable getColoredDrawable(final Context context,
                                              final String galleryIconName,
                                              final int colorResId) {
        return getColoredDrawableHelp(context, galleryIconName, colorResId);
    }

    private static Drawable getColoredDrawableHelp(final Context context,
                                                   final String galleryIconName,
                                                   final int colorResId) {
        final int identifierResId = getGalleryIconFromStringValue(context, galleryIconName);
        // An unresolved icon or a null context gives null. Callers must handle a missing drawable.
        Drawable result =  identifierResId > 0 && context != null ? context.getResources().getDrawable(identifierResId) : null;
        if (result != null) {
            // mutate gives this drawable its own state, so the colour filter does not tint other
            // users of the same resource.
            result = result.mutate();
            // Integer.MIN_VALUE as the colour leaves the drawable untinted.
            if (colorResId != Integer.MIN_VALUE) {
                result.setColorFilter(colorResId, PorterDuff.Mode.SRC_IN);
            }
        }

        return result;
    }

    public static void buildAnimationFromDrawablesAsync(final Context context,
                                                        final String drawablePrefix,
                                                        final Consumer<AnimationDrawable> drawableListener) {
        buildAnimationFromDrawablesAsync(context, drawablePrefix, drawableListener, DEFAULT_FRAME_LENGTH);
    }

    /**
     * Builds animation from the given <code>drawablePrefix</code> making the assumption that naming convention is of followings:
     * {drawablePrefix}{n=0...} ex. this would generate following if the drawablePrefix is 'audio_animation_'
     *
     * <ul>
     *      <li>@drawable/audio_animation_0</li>
     *      <li>@drawable/audio_animation_1</li>
     *      <li>@drawable/audio_animation_2</li>
     *      <li>@drawable/audio_animation_...</li>
     * </ul>
     *
     * this will loop through below and build an {@link AnimationDrawable} with animation set for each below until no match is found.
     *
     * @param context
     * @param drawablePrefix
     * @param drawableListener for {@link AnimationDrawable}
     * @param duration frame length in ms
     */
    @SuppressLint("StaticFieldLeak")
    public static void buildAnimationFromDrawablesAsync(final Context context,
                                                        final String drawablePrefix,
                                                        final Consumer<AnimationDrawable> drawableListener,
                                                        final int duration) {
        new AsyncTask<Void, Void, AnimationDrawable>() {

            @Override
            protected AnimationDrawable doInBackground(final Void... voids) {
                // Frames are decoded shrunk below API 26 and at full size from API 26 on.
                return buildAnimationFromDrawablesAsync(context, drawablePrefix, !OS.hasOreoLevel26(), duration);
            }

            @Override
            protected void onPostExecute(final AnimationDrawable result) {
                super.onPostExecute(result);

                // A cancelled task never calls the listener. Otherwise the listener receives the
                // result, which may be null.
                if (!isCancelled()) {
                    drawableListener.accept(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * This is a convenience method to build the audio animation drawable.
     *
     * @param context
     * @param drawableListener
     * @see #buildAnimationFromDrawablesAsync(Context, String, Consumer, int)
     */
    public static void buildDefaultAudioAnimation(final Context context, final Consumer<AnimationDrawable> drawableListener) {
        // Audio frames use the audio_animation_ prefix and show for 200 ms each.
        buildAnimationFromDrawablesAsync(context, AUDIO_ANIMATION_NAME, drawableListener, AUDIO_ANIMATION_FRAME_LENGTH);
    }

    /**
     * Builds animation from the given <code>drawablePrefix</code> making the assumption that naming convention is of followings:
     * {drawablePrefix}{n=0...} ex. this would generate following if the drawablePrefix is 'audio_animation_'
     *
     * <ul>
     *      <li>audio_animation_0</li>
     *      <li>audio_animation_1</li>
     *      <li>audio_animation_2</li>
     *      <li>audio_animation_...</li>
     * </ul>
     *
     * this will loop through below and build an {@link AnimationDrawable} with animation set for each below until no match is found.
     * <br>
     * You should <strong>always</strong> call this method asynchronously.
     *
     * @param context
     * @param drawablePrefix
     * @param compress
     * @param duration
     */
    private static AnimationDrawable buildAnimationFromDrawablesAsync(final Context context,
                                                                      final String drawablePrefix,
                                                                      final boolean compress,
                                                                      final int duration) {
        final AnimationDrawable result = new AnimationDrawable();
        // The animation loops until stopped.
        result.setOneShot(false);

        int i = 0;
        for (i = 0;; i++) {
            // Looks up prefix0, prefix1 and so on in turn and stops at the first missing index.
            // With frames 0, 1 and 3 only two frames are loaded, and index 3 is never reached.
            final int drawableId = context.getResources().getIdentifier(String.format(Locale.US, "%s%d", drawablePrefix, i),
                    "drawable", context.getPackageName());

            if (drawableId == 0) {
                break;
            }

            try {
                // The compress flag chooses between the shrink options and the full-size options.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, compress ? LOYALTY_ANIMATION_SHRINK_OPTIONS : LOYALTY_ANIMATION_OPTIONS);
                result.addFrame(new BitmapDrawable(context.getResources(), bitmap), duration);
            } catch (final OutOfMemoryError e) {
                // An OutOfMemoryError on any frame discards the frames already loaded and returns
                // null.
                return null;
            }
        }

        // A prefix with no matching drawables produces null instead of an empty animation.
        return (result.getNumberOfFrames() == 0) ? null : result;
    }
    
    /**
     * Each constant's lower-cased name is passed as the resource type to getIdentifier, so the
     * names must match Android resource type names.
     */
    public enum ResourceType {
        STRING,
        BOOL,
        RAW,
        DRAWABLE,
        ARRAY,
        COLOR;
    }
}
