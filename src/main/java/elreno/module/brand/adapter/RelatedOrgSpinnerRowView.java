/*
 * Spinner closed-state row: it behaves like the org row but inflates the compact spinner layout,
 * and it never draws a local sport icon when the logo is not a URL.
 */
package elreno.module.brand.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;

public class RelatedOrgSpinnerRowView extends RelatedOrgRowView {

    public RelatedOrgSpinnerRowView(Context context) {
        this(context, null);
    }

    public RelatedOrgSpinnerRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelatedOrgSpinnerRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    int getLayout() {
        return R.layout.view_simple_sport_spinner_display;
    }

    @Override
    boolean showFallbackLogos() {
        return false;
    }

}
