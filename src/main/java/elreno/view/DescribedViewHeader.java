/*
 * Fills a header row from a TitleProvider with an optional title and one optional action, which is
 * either a navigation link or a call-to-action button with a tinted icon. init hides the whole
 * header when none of the three is present. Otherwise it shows the header and sets each part's
 * visibility, so it can be called again on the same view to rebind it. setTitleIcon adds a
 * drawable to the left of the title.
 */
package elreno.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.TitleProvider;
import com.melrera.elreno.fan360.config.viewDescriptor.ButtonDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;

import elreno.ElrenoConfig;
import elreno.util.LocalizedStringUtil;
import elreno.util.ResourceUtil;
import elreno.util.ViewDescriptorUtils;

public class DescribedViewHeader extends LinearLayout {

    private final TextView mTitle;
    private final TextView mLink;

    public DescribedViewHeader(Context context) {
        this(context, null);
    }

    public DescribedViewHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DescribedViewHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Setup the view.
        inflate(context, R.layout.view_default_described_header, this);

        // Reference the title.
        mTitle = findViewById(R.id.title);

        // Reference the link.
        mLink = findViewById(R.id.link);

    }

    /**
     * The provider must be non-null; it is read once for title, link and button before anything is
     * shown.
     */
    public void init(TitleProvider provider) {
        // Check values.
        String title = provider.getHeaderName(getContext());
        NavigableDescriptor link = provider.getHeaderLink();
        ButtonDescriptor button = provider.getHeaderButton();

        // We are missing everything
        if (TextUtils.isEmpty(title) && !ViewDescriptorUtils.isValidNavigation(link)
                && !ViewDescriptorUtils.isValidButton(button)) {
            setVisibility(View.GONE);
            return;
        }
        // Make sure to show us, because there should be content.
        setVisibility(View.VISIBLE);

        // Set the title.
        if (!TextUtils.isEmpty(title)) {
            // Show the title.
            mTitle.setVisibility(View.VISIBLE);

            // Set the title text.
            mTitle.setText(title);
        } else {
            mTitle.setVisibility(View.GONE);
        }

        // Clears any icon left from an earlier button bind, since the link branch below sets no
        // drawable.
        mLink.setCompoundDrawables(null, null, null, null);
        // decide if showing a link, or a button as the rhs action...
        // show navigation link
        if (ViewDescriptorUtils.isValidNavigation(link)) {
            mLink.setVisibility(VISIBLE);
            mLink.setText(LocalizedStringUtil.getString(getContext(), link.name));
            mLink.setOnClickListener(ViewDescriptorUtils.generateNavigation(getContext(), link));

            // show call to action button
        } else if (ViewDescriptorUtils.isValidButton(button)) {
            Resources res = getResources();
            mLink.setText(LocalizedStringUtil.getString(getContext(), button.name));
            mLink.setOnClickListener(ViewDescriptorUtils.generateNavigation(getContext(), button));
            if (!TextUtils.isEmpty(button.icon)) {
                Drawable iconDrawable = res.getDrawable(ResourceUtil.getGalleryIconFromStringValue(getContext(), button.icon));
                if (iconDrawable != null) {
                    // Mutating gives this drawable its own state, so the color filter does not
                    // tint other drawables loaded from the same resource.
                    iconDrawable = iconDrawable.mutate();
                    iconDrawable.setColorFilter(ElrenoConfig.callToActionColor(getContext()), PorterDuff.Mode.SRC_IN);
                    int iconDimension = res.getDimensionPixelSize(R.dimen.fancam_button_icon_size);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // here to a square of the button icon size.
                    iconDrawable.setBounds(0, 0, iconDimension, iconDimension);
                    mLink.setCompoundDrawables(iconDrawable, null, null, null);
                }
            }
            mLink.setVisibility(VISIBLE);
        } else {
            mLink.setVisibility(View.GONE);
        }
    }

    public void setTitleIcon(int iconResId) {
        // Passing 0 removes the title drawable, but the padding is still applied.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        mTitle.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.half_view_margin));
    }
}
