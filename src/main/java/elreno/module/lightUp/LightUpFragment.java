/*
 * Shows a full-screen flash between two colours. The arguments carry the config (duration, sponsor
 * logo, analytics screen name) and two hex colour strings. onResume paints the secondary colour on
 * the background view and the primary on the foreground view, then loops the foreground's alpha
 * from opaque to transparent and back so the two alternate, and forces window brightness to full.
 * onPause cancels the animator built by the most recent onResume. The sponsor logo is requested
 * once, and its layout is made visible only when the image finishes loading.
 */
package elreno.module.lightUp;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;

import com.melrera.elreno.core.R;

import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.BaseModuleFragment;
import elreno.module.images.ElrenoImageLoadingListener;
import elreno.module.main.ElrenoLogger;
import elreno.util.ColorUtil;
import elreno.view.AbstractAssetImageView;

/**
 * Fragment hosting primary functionality for light up, handles animating and displaying the user selected color.
 */
public class LightUpFragment extends BaseModuleFragment {

    public static final String SECONDARY_COLOR = "secondaryColor";
    public static final String PRIMARY_COLOR = "primaryColor";

    private View mForegroundView;
    private View mBackgroundView;
    private View mSponsorLayout;
    private AbstractAssetImageView mSponsorImage;
    private String mSponsorImageUrl;

    private String mPrimaryColor;
    private String mSecondaryColor;
    /**
     * Milliseconds for one full fade out and back; it stays 0 when no config is passed.
     */
    private int mDuration;
    /**
     * Rebuilt on every onResume and cancelled in onPause, so onPause relies on onResume having run
     * first.
     */
    private ObjectAnimator mAnimator;

    public static LightUpFragment newInstance(@NonNull LightUpConfig config,
                                              @NonNull String primaryColor,
                                              @NonNull String secondaryColor) {
        LightUpFragment fragment = new LightUpFragment();
        Bundle args = new Bundle();
        args.putParcelable(LightUpActivity.CONFIG_KEY, config);
        args.putString(PRIMARY_COLOR, primaryColor);
        args.putString(SECONDARY_COLOR, secondaryColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.light_up_activity, container, false);
        mForegroundView = view.findViewById(R.id.foregroundView);
        mBackgroundView = view.findViewById(R.id.backgroundView);
        mSponsorImage = view.findViewById(R.id.sponsorLogoImage);
        mSponsorLayout = view.findViewById(R.id.sponsorLogoLayout);
        return view;
    }

    @Override
    public void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);
        if (arguments != null) {
            if (arguments.containsKey(LightUpActivity.CONFIG_KEY)) {
                LightUpConfig config = arguments.getParcelable(LightUpActivity.CONFIG_KEY);
                if (config != null) {
                    mDuration = config.getLightDurationMs();
                    mSponsorImageUrl = config.getSponsorLogo();
                    // The analytics screen name is only set when the config provides a non-empty
                    // one.
                    if (!TextUtils.isEmpty(config.getGaLightUpScreenName())) {
                        FirebaseAnalyticsManager.getInstance(getContext()).setFirebaseCurrentScreen(getActivity(), config.getGaLightUpScreenName());
                    }
                }
            }
            if (arguments.containsKey(PRIMARY_COLOR)) {
                mPrimaryColor = arguments.getString(PRIMARY_COLOR);
                // An empty colour is reported to the user, but parsing continues with the
                // remaining arguments.
                if (TextUtils.isEmpty(mPrimaryColor)) {
                    ElrenoLogger.showGenericError(getContext(), "Unable to parse primary color, cannot show light up");
                }
            }
            if (arguments.containsKey(SECONDARY_COLOR)) {
                mSecondaryColor = arguments.getString(SECONDARY_COLOR);
                if (TextUtils.isEmpty(mSecondaryColor)) {
                    ElrenoLogger.showGenericError(getContext(), "Unable to parse secondary color, cannot show light up");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initAnimation();
        // The logo is requested at most once: the URL is cleared after the first request, and
        // hasResult skips the request when the view already shows an image.
        if (mSponsorImageUrl != null && !mSponsorImage.hasResult()) {
            setSponsorImageUrl(mSponsorImageUrl);
            mSponsorImageUrl = null;
        }
        // Brightness goes through the activity's window, so when the view is not attached yet the
        // change waits for the attach callback.
        if (mForegroundView.isAttachedToWindow()) {
            setScreenFullBrightness();
        } else if (getActivity() != null) {
            mForegroundView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    setScreenFullBrightness();
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    // Irrelevant
                }
            });
        }
    }

    /**
     * A screenBrightness of 1F is the maximum and overrides the user's brightness for this window
     * only.
     */
    private void setScreenFullBrightness() {
        if (getActivity() != null) {
            WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
            layout.screenBrightness = 1F;
            getActivity().getWindow().setAttributes(layout);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the infinite loop while the screen is not visible.
        mAnimator.cancel();
        mForegroundView.clearAnimation();
    }

    private void initAnimation() {
        int color = ColorUtil.getColorFromHexString(mPrimaryColor);
        int secondaryColor = ColorUtil.getColorFromHexString(mSecondaryColor);
        mForegroundView.setBackgroundColor(color);
        mBackgroundView.setBackgroundColor(secondaryColor);

        // Keyframes 1, 0, 1 over mDuration; with 1000 ms the foreground is fully transparent near
        // 500 ms, exposing the background colour, and is opaque again at 1000 ms, so each repeat
        // starts without a jump.
        mAnimator = ObjectAnimator.ofFloat(mForegroundView, View.ALPHA, 1, 0, 1);
        mAnimator.setDuration(mDuration);
        mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.start();
    }

    private void setSponsorImageUrl(String url) {
        if (mSponsorImage != null) {
            mSponsorImage.setImageLoadingListener(new ElrenoImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The layout is revealed only on a successful load, so a failed logo leaves it
                    // as the layout set it.
                    mSponsorLayout.setVisibility(View.VISIBLE);
                }
            });
            mSponsorImage.loadExternalAsset(url);
        }
    }
}
