/*
 * Builds a list of ButtonListEntryView rows from a ButtonListDescriptor, optionally headed by a
 * localized title. init removes earlier children, adds the title when the name resolves to
 * non-empty text, then adds each entry that has a name and a valid navigation. Visibility depends
 * only on whether any entry was added; the title does not count.
 */
package elreno.view.described;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.ButtonDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ButtonListDescriptor;

import elreno.util.LocalizedStringUtil;
import elreno.util.ViewDescriptorUtils;

public class ButtonList extends DescribedView<ButtonListDescriptor> {

    public ButtonList(Context context) {
        this(context,
             null);
    }

    public ButtonList(Context context,
                      AttributeSet attrs) {
        this(context,
             attrs,
             0);
    }

    public ButtonList(Context context,
                      AttributeSet attrs,
                      int defStyleAttr) {
        super(context,
              attrs,
              defStyleAttr);
    }

    @Override
    public void init(ButtonListDescriptor buttonsDescriptor) {
        if (this.getChildCount() > 0) {
            removeAllViews();
        }
        // A null descriptor removes the children but leaves the visibility unchanged.
        if (buttonsDescriptor != null) {
            // Insert a title if the descriptor has a name
            String name = LocalizedStringUtil.getString(getContext(),
                                                        buttonsDescriptor.name);
            if (!TextUtils.isEmpty(name)) {
                addTitleView(name);
            }
            // A title alone does not set this flag, so a list with a title but no valid buttons is
            // hidden, with the title still attached.
            boolean viewAttached = false;
            if (buttonsDescriptor.buttons != null) {
                for (ButtonDescriptor button : buttonsDescriptor.buttons) {
                    if (addButton(button,
                                  buttonsDescriptor.hexColor)) {
                        viewAttached = true;
                    }
                }
            }
            if (!viewAttached) {
                hideDescribedView();
            } else {
                showDescribedView();
            }
        }
    }

    private boolean addButton(ButtonDescriptor descriptor,
                              String hexColor) {
        // Null entries are skipped. Each entry is initialized before the check, so the name test
        // uses the name the entry itself resolved.
        if (descriptor != null) {
            ButtonListEntryView entryView = new ButtonListEntryView(getContext());
            entryView.init(descriptor,
                           hexColor);
            // Only allow it to display if it has a title and a valid navigation
            if (!TextUtils.isEmpty(entryView.getButtonName()) &&
                ViewDescriptorUtils.isValidNavigation(descriptor)) {
                addView(entryView);
                return true;
            }
        }
        return false;
    }

    private void addTitleView(String name) {
        // Inflating with attachToRoot false and then calling addView still applies layout params
        // generated for this parent.
        TextView titleView = (TextView) getLayoutInflater().inflate(R.layout.default_button_list_title,
                                                                    this,
                                                                    false);
        titleView.setText(name);
        addView(titleView);
    }
}
