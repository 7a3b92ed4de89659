/*
 * Lays out a horizontal row of icon buttons from a ButtonBarDescriptor on a white bar with a fixed
 * minimum height. init drops any previous buttons and inflates one entry per button descriptor,
 * with its localized name, a tinted icon and a click navigation. It keeps only entries that have
 * an icon and a valid navigation, then shows the bar if any remain and hides it otherwise.
 */
package elreno.view.described;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.ButtonBarDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ButtonDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewType;

import elreno.util.LocalizedStringUtil;
import elreno.util.ResourceUtil;
import elreno.util.ViewDescriptorUtils;

public class ButtonBar extends DescribedView<ButtonBarDescriptor> {

    public ButtonBar(Context context) {
        this(context, null);
    }

    public ButtonBar(Context context,
                     AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonBar(Context context,
                     AttributeSet attrs,
                     int defStyleAttr) {
        super(context,
              attrs,
              defStyleAttr);
        setOrientation(HORIZONTAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.button_bar_height));
        setBackgroundColor(Color.WHITE);
    }

    @Override
    public void init(ButtonBarDescriptor buttonBarDescriptor) {
        // Removing old children first lets init run again without duplicating buttons.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        if (buttonBarDescriptor != null) {
            ViewType viewType = buttonBarDescriptor.type;
            // Only descriptors typed BUTTON_BAR with a non-null list are rendered; for anything
            // else the children are removed but the visibility is left as it was.
            if (viewType != null &&
                viewType == ViewType.BUTTON_BAR &&
                buttonBarDescriptor.buttons != null) {
                for (ButtonDescriptor buttonDescriptor : buttonBarDescriptor.buttons) {
                    addButton(buttonDescriptor,
                              buttonBarDescriptor.hexColor);
                }
                // Visibility follows how many buttons passed the icon and navigation check in
                // addButton, not how many were described.
                if (this.getChildCount() == 0) {
                    hideDescribedView();
                } else {
                    showDescribedView();
                }
            }
        }
    }

    @Override
    public boolean supportsSponsorRibbon() {
        return false;
    }

    private void addButton(ButtonDescriptor descriptor,
                           String color) {
        TextView button = (TextView) getLayoutInflater().inflate(R.layout.default_button_bar_entry,
                                                                 this,
                                                                 false);
        button.setText(LocalizedStringUtil.getString(button.getContext(), descriptor.name));


        // Find the correct color
        if (!descriptor.enabled) {
            // A disabled button passes no color to getColoredDrawable instead of the bar's color;
            // it is also dimmed to half opacity and disabled below.
            color = null;
        }

        Drawable drawable = ResourceUtil.getColoredDrawable(button.getContext(),
                                                            descriptor.icon,
                                                            color);
        button.setCompoundDrawablesWithIntrinsicBounds(null,
                                                       drawable,
                                                       null,
                                                       null);
        // The listener is set even on disabled buttons; setEnabled(false) keeps taps from reaching
        // it.
        button.setOnClickListener(ViewDescriptorUtils.generateNavigation(getContext(),
                                                                         descriptor));
        if (!descriptor.enabled) {
            button.setAlpha(0.5f);
            button.setEnabled(false);
        }
        // if the button does not have a navigational entry or an icon we don't want to show the button
        if (!TextUtils.isEmpty(descriptor.icon) && (ViewDescriptorUtils.isValidNavigation(descriptor))) {
            addView(button);
        }
    }
}
