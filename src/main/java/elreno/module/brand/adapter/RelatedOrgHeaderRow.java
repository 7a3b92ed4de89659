/*
 * Header row view for the org list: it inflates a sport header layout into itself and shows one
 * line of text set through update.
 */
package elreno.module.brand.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melrera.elreno.core.R;

public class RelatedOrgHeaderRow extends FrameLayout {

    private final TextView mTextView;

    public RelatedOrgHeaderRow(@NonNull Context context) {
        this(context, null);
    }

    public RelatedOrgHeaderRow(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelatedOrgHeaderRow(
        @NonNull Context context,
        @Nullable AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_simple_sport_header, this);

        // Takes the first child of the inflated layout as the text, so that layout's first child
        // must be a TextView or the cast fails.
        mTextView = (TextView) this.getChildAt(0);
    }

    public void update(String s) {
        mTextView.setText(s);
    }

}
