package elreno.util;

import android.graphics.BitmapFactory;

public final class BitmapUtil {

    private BitmapUtil() {}

    /**
     * Largest power of two that keeps both decoded dimensions at or above the requested ones,
     * read from options filled by an inJustDecodeBounds pass. For example, a 4000x3000 image
     * requested at 1080x1920 gives 1, and at 900x700 gives 4 (1000x750).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
