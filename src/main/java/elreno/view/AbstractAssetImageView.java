/*
 * Keeps one image source at a time and hands the loader a URL, with the view as both display
 * target and listener. Each load call first clears all sources. In loadBitmapAsset a string URL
 * comes first, then a Uri, then an asset id. If no size is known and the source needs one, loading
 * is put off until onLayout measures the view. mHasBitmapResult stops onLayout from loading again
 * once a bitmap has arrived. In native top-crop mode, setFrame scales the image matrix, and it
 * runs again after each load completes.
 */
package elreno.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melrera.fan360.ImageCropType;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.Asset;
import com.melrera.elreno.fan360.enums.AssetTypeCode;

import elreno.module.images.FullScreenImageActivity;
import elreno.module.images.ElrenoImageLoadingListener;
import elreno.providers.DefaultImageOptionsProvider;
import elreno.service.retrofit.RetrofitAssetService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.ResourceUtil;
import elreno.util.imageLoader.ImageLoaderWrapper;

/**
 * Shows an image from one of three sources: a string URL, a Uri, or an asset id resolved through
 * the asset service. Acts as its own loader listener and forwards every callback to the optional
 * ElrenoImageLoadingListener.
 */
public abstract class AbstractAssetImageView extends AppCompatImageView implements ImageLoadingListener {
    /**
     * Log tag. The missing-size warning is written only when this tag is loggable at WARN.
     */
    private static final String TAG = "AbstractAssetImageView";

    /**
     * Cross-fade length in milliseconds, passed to startTransition in setBitmapWithTransition.
     */
    public static final int TRANSITION_DURATION = 200;
    private static final int PROGRESS_DURATION_MAX = 50000;
    /**
     * Shared first layer of the cross-fade, used when the old drawable's size does not match the
     * new bitmap.
     */
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);

    /**
     * Target size in pixels, where zero means unknown. onLayout fills both values from the layout
     * bounds when either is zero. generateExternalUriWithArgs sends only the positive values.
     */
    private int mDesiredWidth = 0;
    private int mDesiredHeight = 0;
    /**
     * Current asset id. loadAsset stores null as "", so the empty-URI branch still runs.
     * clearImageDrawable sets it back to null.
     */
    private String mAssetId;
    /**
     * When true, Uri sources get size and crop query parameters, and loading waits for a known
     * size.
     */
    private boolean mUseServerSideScaling;
    /**
     * True once a bitmap has arrived for the current source, which keeps onLayout from starting
     * another load. clearImageDrawable resets it.
     */
    private boolean mHasBitmapResult = false;
    /**
     * Set only by setNativeTopCrop. It turns on the matrix scaling in setFrame.
     */
    private boolean mNativeTopCrop;
    /**
     * When false, setBitmapWithTransition sets the bitmap directly with no cross-fade.
     */
    private boolean mTransition = true;
    private Handler mHandler;
    /**
     * Sent as the imageCroppingStrategy value only for Uri sources with server-side scaling. The
     * default is CENTER.
     */
    private ImageCropType mCropType = ImageCropType.CENTER;
    private ScaleType mScaleType;

    private ElrenoImageLoadingListener mImageLoadingListener;
    /**
     * When true, detaching from the window keeps the drawable and the source fields.
     */
    private boolean mRetainImage;
    /**
     * Uri source. It is also the value returned by getLoadedImageUri and the URL opened in full
     * screen.
     */
    protected Uri mExternalUrl;
    /**
     * Plain string URL source. loadBitmapAsset checks it before mExternalUrl and mAssetId.
     */
    private String mExternalImagetUrl;
    /**
     * Stays null until setDefaultImage or removeDefaultImage is called. Subclasses can supply
     * other options by overriding getDisplayOptions.
     */
    private DisplayImageOptions mImageOptions;

    /**
     * The nativeTopCrop attribute switches the scale type to MATRIX before the first layout. The
     * TypedArray is recycled because it is a pooled object, and it must not be read after that.
     */
    public AbstractAssetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.AssetImageView, defStyleAttr, 0);

        if (a.getBoolean(R.styleable.AssetImageView_nativeTopCrop, false)) {
            setNativeTopCrop();
        }
        a.recycle();

        mHandler = new Handler();
        // Initialize our scale type so we have it if needed
        mScaleType = getScaleType();
    }

    public AbstractAssetImageView(Context context) {
        this(context, null);
    }

    public AbstractAssetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setUseServerSideScaling(boolean enabled) {
        this.mUseServerSideScaling = enabled;
    }

    /**
     * Overridden so that mScaleType follows every scale type change, including the MATRIX set by
     * setNativeTopCrop.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        super.setScaleType(scaleType);
    }

    public int getDesiredWidth() {
        return mDesiredWidth;
    }

    /**
     * If both sizes are set before the first layout, they fix the size sent to the server.
     * onLayout only overwrites them when one of them is still zero.
     */
    public void setDesiredWidth(int desiredWidth) {
        this.mDesiredWidth = desiredWidth;
    }

    public int getDesiredHeight() {
        return mDesiredHeight;
    }

    public void setDesiredHeight(int desiredHeight) {
        this.mDesiredHeight = desiredHeight;
    }

    /**
     * WARNING - this is NOT the recommended cropping solution - the preferred solution is to utilize
     * cropping services at the API level.
     *
     * <p>Enables a 'top-cropped' render Top cropping means the following: - Asset scaled so that one axis is fully
     * contained, while the other
     * might be cropped - the contained axis will be centered - for horizontal images, the top will be visible - for
     * vertical images, the side edges will be visible.
     *
     * <p>This setting will alter the scale type that is being used
     */
    public void setNativeTopCrop() {
        // MATRIX is required so that the matrix built in setFrame is used when drawing.
        setScaleType(ScaleType.MATRIX);

        mNativeTopCrop = true;
    }

    /**
     * The crop types only change the URL built for Uri sources with server-side scaling on.
     */
    public void setTopCrop() {
        mCropType = ImageCropType.TOP;
    }

    public void setNoCrop() {
        mCropType = ImageCropType.NONE;
    }

    public void setCenterCrop() {
        mCropType = ImageCropType.CENTER;
    }

    public void setTransition(boolean flag) {
        mTransition = flag;
    }

    public String getAssetId() {
        return mAssetId;
    }

    /**
     * Copies the default options and sets this resource for both load failure and an empty URI. It
     * affects later loads only.
     */
    public void setDefaultImage(int defaultImageResource) {
        mImageOptions = generateImageOptionsWithDefault(defaultImageResource);
    }

    /**
     * Turns off the default image shown for load failure and empty uri.
     */
    public void removeDefaultImage() {
        setDefaultImage(0);
    }

    private Handler getLocalHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }

    /**
     * Resets every source field so that a repeat of the same id or URL is not skipped as a
     * duplicate. It also stops onLayout from loading the old source again.
     */
    public void clearImageDrawable() {
        setImageDrawable(null);
        mAssetId = null;
        mHasBitmapResult = false;
        mExternalUrl = null;
        mExternalImagetUrl = null;
    }

    @Override
    protected void onLayout(
            boolean changed,
            int left,
            int top,
            int right,
            int bottom) {
        // Becomes true only when this call filled in the size. If a setter or an earlier layout
        // already set both values, onLayout starts no load. For example, with 0x0 and bounds
        // (0,0,300,200), the size becomes 300x200 and a pending source loads.
        boolean sizeAvailable = false;
        // we need to setup mDesiredHeight/mDesiredWidth before making any decisions
        if (mDesiredWidth == 0 || mDesiredHeight == 0) {
            mDesiredWidth = right - left;
            mDesiredHeight = bottom - top;
            sizeAvailable = mDesiredWidth > 0 && mDesiredHeight > 0;
        }

        // Finishes a load that loadBitmapAsset skipped for lack of a size, but only when a source
        // is set and no bitmap has arrived yet.
        if (sizeAvailable && (mAssetId != null || mExternalUrl != null || mExternalImagetUrl != null)
                && !mHasBitmapResult) {
            loadBitmapAsset(false);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public void loadAsset(Asset asset) {
        loadAsset(asset, true);
    }

    /**
     * Order of choice is externalLink, then externalId, then a local icon. With a null asset, or
     * one with none of these fields, it loads "" so the empty-URI image shows. An ICON asset with
     * an empty icon field changes nothing.
     */
    public void loadAsset(Asset asset, boolean useTransition) {
        if (asset != null) {
            if (!TextUtils.isEmpty(asset.externalId)
                    || !TextUtils.isEmpty(asset.externalLink)
                    || (asset.type != null && AssetTypeCode.ICON.equals(asset.type.key))) {
                if (!TextUtils.isEmpty(asset.externalLink)) {
                    loadExternalAsset(Uri.parse(asset.externalLink), useTransition);
                } else if (!TextUtils.isEmpty(asset.externalId)) {
                    loadAsset(asset.externalId, useTransition);
                } else if (AssetTypeCode.ICON.equals(asset.type.key)
                        && !TextUtils.isEmpty(asset.icon)) {
                    // Clears the source fields before showing a local resource, so a later layout
                    // does not load the previous source over it.
                    clearImageDrawable();
                    setImageResource(
                            ResourceUtil.getGalleryIconFromStringValue(getContext(), asset.icon));
                }
            } else {
                loadAsset("", useTransition); // force null bitmap asset
            }
        } else {
            loadAsset("", useTransition); // force null bitmap asset
        }
    }

    public void loadAsset(String assetId) {
        loadAsset(assetId, true);
    }

    /**
     * A case-insensitive match with a non-empty current id returns at once. For example, current
     * "ab12" and a call with "AB12" do nothing. An empty current id always reloads.
     */
    public void loadAsset(String assetId, boolean useTransition) {
        if (!TextUtils.isEmpty(mAssetId) && mAssetId.equalsIgnoreCase(assetId)) {
            return;
        }

        clearImageDrawable();
        mAssetId = assetId;
        if (mAssetId == null) {
            mAssetId = "";
        }
        loadBitmapAsset(useTransition);
    }

    /**
     * Same duplicate check and null-to-"" rule as loadAsset, applied to the plain string URL.
     */
    public void loadExternalAsset(String imageUrl, String placeHolder, boolean useTransition) {
        if (!TextUtils.isEmpty(mExternalImagetUrl) && mExternalImagetUrl.equalsIgnoreCase(imageUrl)) {
            return;
        }

        clearImageDrawable();
        mExternalImagetUrl = imageUrl;
        if (mExternalImagetUrl == null) {
            mExternalImagetUrl = "";
        }
        loadBitmapAsset(useTransition);
    }

    /**
     * A null string becomes a null Uri instead of being parsed.
     */
    public void loadExternalAsset(String url) {
        if (url == null) {
            loadExternalAsset((Uri) null);
        } else {
            loadExternalAsset(Uri.parse(url));
        }
    }

    public void loadExternalAsset(Uri externalUrl) {
        loadExternalAsset(externalUrl, true);
    }

    /**
     * Returns early when the new Uri's string matches the current one, ignoring case. A null Uri
     * leaves every source empty, so the empty-URI image is shown.
     */
    public void loadExternalAsset(Uri externalUrl, boolean useTransition) {
        if (mExternalUrl != null
                && !mExternalUrl.toString().isEmpty()
                && externalUrl != null
                && mExternalUrl.toString().equalsIgnoreCase(externalUrl.toString())) {
            return;
        }

        clearImageDrawable();
        mExternalUrl = externalUrl;
        if (mExternalUrl == null) {
            mExternalImagetUrl = "";
        }
        loadBitmapAsset(useTransition);
    }

    protected void loadBitmapAsset(boolean useTransition) {
        // Returns early only when both sizes are zero and the source needs a size. That happens
        // for an asset id, or for a Uri with server-side scaling on. onLayout retries once the
        // view is measured.
        if (mDesiredWidth == 0 && mDesiredHeight == 0 && !ignoreViewSize()) {
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "The desired width and height is 0 for asset: " + mAssetId);
            }
            return;
        }

        RetrofitAssetService
                assetService =
                RetrofitFan360ServiceProvider
                        .getRetrofitServiceForClass(getContext().getApplicationContext(), RetrofitAssetService.class);
        // Each branch passes the view as both target and listener, so the callbacks below are
        // called for every load. The last branch passes "" so the loader shows the empty-URI
        // image.
        if (!TextUtils.isEmpty(mExternalImagetUrl)) {
            ImageLoaderWrapper.getLoader(getContext())
                    .displayImage(mExternalImagetUrl, this, getDisplayOptions(), this);
        } else if (mExternalUrl != null) {
            String imageUriForComponents = mExternalUrl.toString();
            if (mUseServerSideScaling) {
                imageUriForComponents = generateExternalUriWithArgs(mExternalUrl);
            }
            ImageLoaderWrapper.getLoader(getContext())
                    .displayImage(imageUriForComponents, this, getDisplayOptions(), this);
        } else if (!TextUtils.isEmpty(mAssetId)) {
            // Builds the Retrofit call for the asset only to read its request URL. request() does
            // not send the call, and the image loader fetches that URL itself.
            String imageUriForComponents = assetService
                    .getAssetById(mAssetId)
                    .request()
                    .url()
                    .toString();
            ImageLoaderWrapper.getLoader(getContext())
                    .displayImage(imageUriForComponents, this, getDisplayOptions(), this);
        } else {
            ImageLoaderWrapper.getLoader(getContext())
                    .displayImage("", this, getDisplayOptions(), this);
        }
    }

    /**
     * For a 300x200 view it appends maxImageWidth=300, then maxImageHeight=200, then
     * imageCroppingStrategy set to the crop type's string. A zero size is left out. A null Uri
     * gives null.
     */
    private String generateExternalUriWithArgs(Uri imageUri) {
        if (imageUri != null) {

            Uri.Builder builder = imageUri.buildUpon();
            if (mDesiredWidth > 0) {
                builder.appendQueryParameter("maxImageWidth", Integer.toString(mDesiredWidth));
            }

            if (mDesiredHeight > 0) {
                builder.appendQueryParameter("maxImageHeight", Integer.toString(mDesiredHeight));
            }

            if (mCropType != null) {
                builder.appendQueryParameter("imageCroppingStrategy", mCropType.toString());
            }

            return builder.toString();
        }

        return null;
    }

    /**
     * && binds tighter than ||, so the last three tests form one case, "no source at all". Only an
     * asset id, or a Uri with server-side scaling, waits for a size.
     */
    private boolean ignoreViewSize() {
        return !TextUtils.isEmpty(mExternalImagetUrl)
                || (mExternalUrl != null && !mUseServerSideScaling)
                || TextUtils.isEmpty(mExternalImagetUrl)
                && mExternalUrl == null
                && TextUtils.isEmpty(mAssetId);
    }

    protected DisplayImageOptions getDisplayOptions() {
        return mImageOptions;
    }

    /**
     * Starts from a clone of the shared defaults, so every other default setting is kept.
     */
    private DisplayImageOptions generateImageOptionsWithDefault(int defaultImageResource) {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.cloneFrom(DefaultImageOptionsProvider.getInstance(getContext()).getDefaultDisplayImageOptions());
        b.showImageOnFail(defaultImageResource);
        b.showImageForEmptyUri(defaultImageResource);
        return b.build();
    }

    /**
     * WILL NOT UPDATE THE MATRIX!
     *
     * <p>nativeTopCrop mode sets the matrix based on the current layout. This will cause issues whenever the parent
     * of the view changes - i.e. if the view is inside a recyclerview, pager, etc, we need to force the matrix update
     * after swapping the bitmap! Call {@link AbstractAssetImageView#setFrame(int, int, int, int)} after setting the
     * bitmap
     * to
     * keep nativeTopCrop working!
     */
    public void setBitmapWithTransition(Bitmap bitmap) {
        // Set before any drawing so that onLayout does not start another load for this source.
        mHasBitmapResult = true;

        if (!mTransition) {
            setImageBitmap(bitmap);
            return;
        }

        // An intrinsic size of -1 means the drawable has no size. For example, an old 200x100
        // drawable fades into a new 200x100 bitmap, while a new 400x200 bitmap fades in from
        // transparent.
        Drawable oldDrawable = getDrawable();
        //if old drawable is the same bounds as the bitmap, use it otherwise use transparent
        boolean sameBounds = oldDrawable != null && oldDrawable.getIntrinsicWidth() != -1 &&
                             oldDrawable.getIntrinsicWidth() == bitmap.getWidth() && oldDrawable.getIntrinsicHeight() != -1 &&
                             oldDrawable.getIntrinsicHeight() == bitmap.getHeight();
        if (!sameBounds) {
            oldDrawable = TRANSPARENT_DRAWABLE;
        }

        TransitionDrawable transitionDrawable = new TransitionDrawable(
                new Drawable[]{oldDrawable, createDrawableForBitmap(bitmap)});
        // With cross-fade on, the old layer fades out while the new one fades in, instead of the
        // new one being drawn over the old.
        transitionDrawable.setCrossFadeEnabled(true);
        setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(TRANSITION_DURATION);
    }

    /**
     * The BitmapDrawable takes the view's resources, so it uses their display density.
     */
    public Drawable createDrawableForBitmap(Bitmap bitmap) {
        return new BitmapDrawable(getResources(), bitmap);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing also resets the source fields, so a reattached view stays blank until another
        // load is requested.
        if (!mRetainImage) {
            clearImageDrawable();
        }
        mHandler = null;
        super.onDetachedFromWindow();
    }

    /**
     * In nativeTopCrop mode, scales the image matrix so the drawable fills the new frame.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (mNativeTopCrop) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                // setScale below overwrites every entry of this copy. The result is a pure scale
                // with no translation, which keeps the image pinned to the top-left.
                final Matrix curMatrix = getMatrix();
                Matrix matrix = new Matrix(curMatrix);
                final int dwidth = drawable.getIntrinsicWidth();
                final int dheight = drawable.getIntrinsicHeight();
                final int vwidth = r - l;
                final int vheight = b - t;
                float scale;

                /*
                 * We need to determine if the width or the height is more scaled up. In order to do this, we normalize both to a width of 1, and compare.
                 */
                boolean widthIsLimiting = (dwidth * vheight > vwidth * dheight);

                // For a 400x200 drawable in a 300x300 view, 400*300 > 300*200, so scale = 300/200
                // = 1.5 and 300 pixels on the right are cut. For a 200x400 drawable, scale =
                // 300/200 = 1.5 as well, and the bottom is cut while the top stays visible.
                if (widthIsLimiting) {
                    scale = vheight / (float) dheight;
                } else {
                    scale = vwidth / (float) dwidth;
                }

                matrix.setScale(scale, scale);
                setImageMatrix(matrix);
            }
        }
        // The frame is always set by super, whether or not the matrix was changed.
        return super.setFrame(l, t, r, b);
    }

    /**
     * signal that image should not be cleaned up on onDetachedFromWindow
     */
    public void setRetainImage(boolean retainImage) {
        mRetainImage = retainImage;
    }

    /**
     * True after a load completes for this view or after setBitmapWithTransition. It is cleared
     * together with the source.
     */
    public boolean hasResult() {
        return mHasBitmapResult;
    }

    public ElrenoImageLoadingListener getImageLoadingListener() {
        return mImageLoadingListener;
    }

    public void setImageLoadingListener(ElrenoImageLoadingListener listener) {
        mImageLoadingListener = listener;
    }

    /**
     * Each callback is forwarded only when a listener is set; otherwise it is dropped.
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        if (mImageLoadingListener != null) {
            mImageLoadingListener.onLoadingStarted(imageUri, view);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (mImageLoadingListener != null) {
            mImageLoadingListener.onLoadingFailed(imageUri, view, failReason);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A result is recorded only when the callback names this view, but the listener is called
        // either way.
        if (view != null && view.equals(this)) {
            mHasBitmapResult = true;
        }
        if (mImageLoadingListener != null) {
            mImageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
        }
        // Set the frame so that Native Top Crop can recalculate its matrix.
        if (mNativeTopCrop && getHeight() > 0) {
            // Running setFrame with the current bounds redoes the scale for the new drawable's
            // size. The height check skips views that have not been laid out yet.
            setFrame(getLeft(), getTop(), getRight(), getBottom());
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        if (mImageLoadingListener != null) {
            mImageLoadingListener.onLoadingCancelled(imageUri, view);
        }
    }

    public boolean hasImage() {
        return hasResult();
    }

    /**
     * Returns only the Uri source, so it is null for asset ids and plain string URLs.
     */
    public Uri getLoadedImageUri() {
        return mExternalUrl;
    }

    /**
     * A click opens full screen only when the view's context is a FragmentActivity and a Uri
     * source is set. Otherwise the click does nothing.
     */
    public void allowFullscreenImage() {
        setOnClickListener(view -> imageClicked(view));
    }

    private void imageClicked(View view) {
        if (view.getContext() instanceof FragmentActivity) {
            showFullScreenImage((FragmentActivity) view.getContext());
        }
    }

    private void showFullScreenImage(Context context) {
        if (mExternalUrl != null) {
            Intent intent = new Intent(context, FullScreenImageActivity.class);
            intent.putExtra("externalUrlKey", mExternalUrl.toString());
            context.startActivity(intent);
        }
    }
}
