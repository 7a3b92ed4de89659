/*
 * Shows one org's name with its logo. A logo that parses as a URL is loaded into the asset image
 * view. Any other logo value is drawn as a local sport icon beside the text. getLayout and
 * showFallbackLogos are the two points that subclasses change. Because the constructor calls
 * getLayout, an override already applies during inflation.
 */
package elreno.module.brand.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.organization.RelatedOrg;

import java.net.MalformedURLException;
import java.net.URL;

import elreno.util.MultisportUtil;
import elreno.view.AbstractAssetImageView;

public class RelatedOrgRowView extends FrameLayout {

    private final TextView mTextView;
    private final AbstractAssetImageView mLogoView;

    public RelatedOrgRowView(@NonNull Context context) {
        this(context, null);
    }

    public RelatedOrgRowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelatedOrgRowView(
        @NonNull Context context,
        @Nullable AttributeSet attrs,
        int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);

        // The inflated layout must contain views with the ids text and logo, both looked up next.
        LayoutInflater.from(context).inflate(getLayout(), this);

        mTextView = findViewById(R.id.text);
        mLogoView = findViewById(R.id.logo);
        mLogoView.setRetainImage(true);
    }

    int getLayout() {
        return R.layout.view_simple_sport_row;
    }

    public void update(RelatedOrg item) {
        mTextView.setText(item.name);
        try {
            // A logo that is not a valid URL is treated as a local sport drawable name
            new URL(item.logo);
            mLogoView.setVisibility(View.VISIBLE);
            mLogoView.loadExternalAsset(Uri.parse(item.logo));

            // Clears any fallback icon left on the text from a previous org when the view is
            // reused.
            mTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        } catch (MalformedURLException e) {
            // The logo view is hidden, and the local icon is drawn only when showFallbackLogos
            // allows it.
            mLogoView.setVisibility(View.GONE);
            if (showFallbackLogos()) {
                mTextView.setCompoundDrawablesWithIntrinsicBounds(MultisportUtil.getMultisportDrawable(mTextView.getContext(),
                    item.logo), null, null, null);
            }
        }
    }

    /**
     * Subclasses return false to skip the local icon.
     */
    boolean showFallbackLogos() {
        return true;
    }
}
