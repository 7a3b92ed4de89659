/*
 * Converts HTTP response bodies into VenueMapImage objects holding a bitmap downsampled toward a
 * target size, by default the screen's pixel size. The factory keeps the width and height and
 * passes them to a new VenueMapResponseConverter for each response type Retrofit asks about. The
 * converter reads the image bounds first, picks a sample size, then decodes the pixels and records
 * the original dimensions and the scale.
 */
package elreno.service.retrofit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import elreno.module.venue.map.VenueMapImage;
import elreno.util.BitmapUtil;

@Deprecated
public class VenueMapsConverterFactory extends Converter.Factory {
    private final int mWidth;
    private final int mHeight;

    /**
     * Takes the target size from the current display's width and height in pixels.
     */
    public static VenueMapsConverterFactory create(Context context) {
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        return new VenueMapsConverterFactory(screenWidth, screenHeight);
    }

    public VenueMapsConverterFactory(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }


    /**
     * Ignores the requested type and always returns a converter, so Retrofit uses it for any
     * response type this factory is asked about.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new VenueMapResponseConverter(mWidth, mHeight);
    }

    /**
     * The base Converter.Factory returns null here, so request bodies fall through to other
     * registered factories.
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return super.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }


    private static class VenueMapResponseConverter implements Converter<ResponseBody, VenueMapImage> {
        private final int mWidth;
        private final int mHeight;

        public VenueMapResponseConverter(int width, int height) {
            this.mWidth = width;
            this.mHeight = height;
        }

        @Override
        public VenueMapImage convert(ResponseBody value) throws IOException {
            VenueMapImage image = new VenueMapImage();


            // An empty body or a missing or non-image content type yields null; the body is closed
            // here because it is never read.
            if (value.contentLength() == 0
                    || value.contentType() == null
                    || !value.contentType().type().equals("image")) {
                value.close();
                return null;
            }

            byte[] bytes = value.bytes();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth and outHeight without allocating pixel memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

            image.initialHeight = options.outHeight;
            image.initialWidth = options.outWidth;



            //determine scale factor
            options.inSampleSize = BitmapUtil.calculateInSampleSize(options, mWidth, mHeight);

            options.inJustDecodeBounds = false;


            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                // Records how much the bitmap shrank, e.g. an inSampleSize of 4 gives 0.25.
                float scaleFactor = 1 / (float) options.inSampleSize;
                image.scaleFactor = scaleFactor;
                image.setBitmap(bitmap);

                return image;

            } catch (OutOfMemoryError error) {
                return null;
            }


        }
    }

}
