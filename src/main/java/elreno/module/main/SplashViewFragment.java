/*
 * Shows a splash screen with an optional header image, title, body text and up to two buttons, all
 * taken from arguments keyed by DescriptorMetadataType deep-link names. parseArguments stores the
 * strings and builds a NavigableDescriptor for each button whose text and deep link are both
 * present. afterViews, run from onCreateView, binds these values to the views and wires button
 * clicks through ViewDescriptorUtils. The header image hides itself when its load fails or
 * completes with an empty URI.
 */
package elreno.module.main;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.DescriptorMetadataType;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigationType;

import java.util.HashMap;
import java.util.Map;

import elreno.module.BaseModuleFragment;
import elreno.module.images.ElrenoImageLoadingListener;
import elreno.util.LocalizedStringUtil;
import elreno.util.ViewDescriptorUtils;
import elreno.view.aspectRatio.AspectRatioImageView;

public class SplashViewFragment extends BaseModuleFragment {

    public static final String SPLASH_TITLE_KEY = DescriptorMetadataType.SPLASH_TITLE.getDeepLinkArgName();
    public static final String SPLASH_DESCRIPTION_KEY = DescriptorMetadataType.SPLASH_DESCRIPTION.getDeepLinkArgName();
    public static final String SPLASH_HEADER_IMAGE_KEY = DescriptorMetadataType.SPLASH_HEADER_IMAGE.getDeepLinkArgName();

    public static final String SPLASH_BUTTON_TEXT_1_KEY = DescriptorMetadataType.SPLASH_BUTTON_TEXT_1.getDeepLinkArgName();
    public static final String SPLASH_BUTTON_DEEPLINK_1_KEY = DescriptorMetadataType.SPLASH_BUTTON_DEEPLINK_1.getDeepLinkArgName();

    public static final String SPLASH_BUTTON_TEXT_2_KEY = DescriptorMetadataType.SPLASH_BUTTON_TEXT_2.getDeepLinkArgName();
    public static final String SPLASH_BUTTON_DEEPLINK_2_KEY = DescriptorMetadataType.SPLASH_BUTTON_DEEPLINK_2.getDeepLinkArgName();

    private AspectRatioImageView mHeaderImage;
    private TextView mSplashTitle;
    private TextView mSplashBody;
    private Button mSplashButton1;
    private Button mSplashButton2;

    /**
     * Read by afterViews; each stays null when its key is absent.
     */
    private String mTitle;
    private String mDesc;
    private String mImageLink;
    /**
     * Null unless both text and deep link were given for that button.
     */
    private NavigableDescriptor mNavDesc1;
    private NavigableDescriptor mNavDesc2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splash_view_fragment, container, false);

        mHeaderImage = (AspectRatioImageView) view.findViewById(R.id.splashHeaderImage);
        mHeaderImage.setRetainImage(true);
        mHeaderImage.setImageLoadingListener(new ElrenoImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load removes the image so the layout does not keep an empty header.
                mHeaderImage.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A completed load with an empty URI is treated like a failure and hides the
                // image.
                if (TextUtils.isEmpty(imageUri)) {
                    mHeaderImage.setVisibility(View.GONE);
                }
            }
        });

        mSplashTitle = (TextView) view.findViewById(R.id.splashTitleText);
        mSplashBody = (TextView) view.findViewById(R.id.splashBodyText);
        mSplashButton1 = (Button) view.findViewById(R.id.splashButton1);
        mSplashButton2 = (Button) view.findViewById(R.id.splashButton2);

        afterViews();

        return view;
    }

    @Override
    public void parseArguments(Bundle args) {
        super.parseArguments(args);
        if (args != null) {

            // Each field is set only when its key is present; containsKey keeps absent keys from
            // overwriting values.
            if (args.containsKey(SPLASH_TITLE_KEY)) {
                mTitle = args.getString(SPLASH_TITLE_KEY);
            }
            if (args.containsKey(SPLASH_DESCRIPTION_KEY)) {
                mDesc = args.getString(SPLASH_DESCRIPTION_KEY);
            }
            if (args.containsKey(SPLASH_HEADER_IMAGE_KEY)) {
                mImageLink = args.getString(SPLASH_HEADER_IMAGE_KEY);
            }
            // Text and link must both be present; a text without a link shows no button.
            if (args.containsKey(SPLASH_BUTTON_TEXT_1_KEY) && args.containsKey(SPLASH_BUTTON_DEEPLINK_1_KEY)) {
                mNavDesc1 = new NavigableDescriptor();
                // The button's deep link is stored as the navigation value of an internal-URL
                // descriptor.
                mNavDesc1.navigationType = NavigationType.INTERNAL_URL;
                mNavDesc1.navigationValue = args.getString(SPLASH_BUTTON_DEEPLINK_1_KEY);
                Map<String,String> nameMap = new HashMap<>();
                // The name map has a single "en-US" entry; afterViews reads it back through
                // LocalizedStringUtil.
                nameMap.put("en-US", args.getString(SPLASH_BUTTON_TEXT_1_KEY));
                mNavDesc1.name = nameMap;
            }
            if (args.containsKey(SPLASH_BUTTON_TEXT_2_KEY) && args.containsKey(SPLASH_BUTTON_DEEPLINK_2_KEY)) {
                mNavDesc2 = new NavigableDescriptor();
                mNavDesc2.navigationType = NavigationType.INTERNAL_URL;
                mNavDesc2.navigationValue = args.getString(SPLASH_BUTTON_DEEPLINK_2_KEY);
                Map<String,String> nameMap = new HashMap<>();
                nameMap.put("en-US", args.getString(SPLASH_BUTTON_TEXT_2_KEY));
                mNavDesc2.name = nameMap;
            }

        }
    }

    private void afterViews() {
        // A missing title or body sets null text, which shows as empty.
        mSplashTitle.setText(mTitle);
        mSplashBody.setText(mDesc);

        // A null or empty link becomes a null Uri instead of being parsed.
        Uri imageUri = TextUtils.isEmpty(mImageLink) ? null : Uri.parse(mImageLink);
        mHeaderImage.loadExternalAsset(imageUri, true);

        // Buttons are only ever made visible here; a button without a descriptor keeps its layout
        // visibility.
        if (mNavDesc1 != null) {
            mSplashButton1.setText(LocalizedStringUtil.getString(getContext(), mNavDesc1.name));
            // A new click listener is built from the descriptor each time the view is created.
            mSplashButton1.setOnClickListener(ViewDescriptorUtils.generateNavigation(getContext(), mNavDesc1));
            mSplashButton1.setVisibility(View.VISIBLE);
        }
        if (mNavDesc2 != null) {
            mSplashButton2.setText(LocalizedStringUtil.getString(getContext(), mNavDesc2.name));
            mSplashButton2.setOnClickListener(ViewDescriptorUtils.generateNavigation(getContext(), mNavDesc2));
            mSplashButton2.setVisibility(View.VISIBLE);
        }
    }
}
