package elreno.view.described;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.ButtonDescriptor;

import elreno.util.ColorUtil;
import elreno.util.LocalizedStringUtil;
import elreno.util.ResourceUtil;
import elreno.util.ViewDescriptorUtils;

/**
 * One button of a list: its gallery icon tinted with the list color and its localized name. A
 * click follows the button's navigation; a disabled button is dimmed and does not react.
 */
public class ButtonListEntryView extends LinearLayout {

    private final ImageView mIcon;
    private final TextView mName;
    private ButtonDescriptor mButtonDescriptor;
    private String mButtonName;

    public ButtonListEntryView(Context context) {
        this(context, null);
    }

    public ButtonListEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.button_list_entry_view, this);
        mIcon = findViewById(R.id.buttonListEntryIcon);
        mName = findViewById(R.id.buttonListEntryName);
    }

    public void init(ButtonDescriptor descriptor, String hexColor) {
        init(descriptor, ColorUtil.getColorFromHexString(hexColor));
    }

    /**
     * @param color the tint of the icon and the name, or ColorUtil.INVALID_COLOR to keep the
     *              defaults
     */
    public void init(ButtonDescriptor descriptor, int color) {
        mButtonDescriptor = descriptor;
        mButtonName = LocalizedStringUtil.getString(getContext(), descriptor.name);
        mName.setText(mButtonName);
        if (color != ColorUtil.INVALID_COLOR) {
            mName.setTextColor(color);
        }
        setDrawable(descriptor, color);

        setOnClickListener(ViewDescriptorUtils.generateNavigation(getContext(), descriptor));
        setEnabled(descriptor.enabled);
        setAlpha(descriptor.enabled ? 1f : 0.5f);
    }

    public String getButtonName() {
        return mButtonName;
    }

    public ButtonDescriptor getButtonDescriptor() {
        return mButtonDescriptor;
    }

    /**
     * Shows the button's own icon, or no icon when it has none.
     */
    public void setDrawable(ButtonDescriptor descriptor, int color) {
        Drawable icon = ResourceUtil.getColoredDrawable(getContext(), descriptor.icon, color);
        mIcon.setImageDrawable(icon);
        mIcon.setVisibility(icon != null ? VISIBLE : GONE);
    }

    public void setDrawable(AnimationDrawable drawable) {
        mIcon.setImageDrawable(drawable);
        mIcon.setVisibility(VISIBLE);
    }
}
