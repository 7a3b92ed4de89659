/*
 * Binds a communication descriptor as a banner that shows its video, or its image only when there
 * is no video. The parent card handles the video through getExoPlayer, and this class only decides
 * whether the image shows. isValidObject hides banners that have neither an image URL nor a video
 * URL. shouldUpdate skips rebinding unless hasContentChanged reports a change.
 */
package elreno.view.googleCard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.BaseCommRowDescriptor;

import elreno.module.video.ElrenoExoPlayerView;
import elreno.view.AbstractAssetImageView;

/**
 * Communication shown as a banner: its video, or its image when it has no video. A tap opens the
 * communication's detail.
 */
public class BannerCardView extends ExpirableCommunicationCardView<BaseCommRowDescriptor> {

    private AbstractAssetImageView mBannerImage;
    private ElrenoExoPlayerView mExoPlayer;

    public BannerCardView(Context context) {
        this(context, null);
    }

    public BannerCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Looked up right after super, so the layout from getLayoutResourceId must already be
        // inflated by the parent constructors.
        mBannerImage = findViewById(R.id.bannerImage);
        mBannerImage.setRetainImage(true);
        mExoPlayer = findViewById(R.id.communicationVideo);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.banner_card_view;
    }

    @Override
    protected void initialize() {
        // Sponsor ribbon and video player.
        super.initialize();

        BaseCommRowDescriptor data = getData();
        // An image URL alone is not enough: when hasVideo is true the image stays hidden.
        if (!hasVideo() && data.imageUrl != null) {
            mBannerImage.setVisibility(VISIBLE);
            mBannerImage.loadExternalAsset(data.imageUrl);
        } else {
            mBannerImage.setVisibility(GONE);
        }
    }

    @Override
    protected ElrenoExoPlayerView getExoPlayer() {
        return mExoPlayer;
    }

    /**
     * Returns true when the descriptor reports changed content, which lets setData rebind.
     */
    @Override
    protected boolean shouldUpdate(BaseCommRowDescriptor current, BaseCommRowDescriptor next) {
        return current.hasContentChanged(next);
    }

    @Override
    protected boolean isValidObject(BaseCommRowDescriptor object) {
        // A banner without video or image has nothing to show.
        return object != null && object.hasValidData()
                && (object.imageUrl != null || !TextUtils.isEmpty(object.videoUrl));
    }

    @Override
    public boolean isClickable() {
        return true;
    }
}
