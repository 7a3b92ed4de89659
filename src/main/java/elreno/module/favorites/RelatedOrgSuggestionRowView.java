/*
 * Inflates the search-row layout into this LinearLayout and looks up its two text views and logo
 * view by id.
 */
package elreno.module.favorites;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import elreno.view.AbstractAssetImageView;

/**
 * Represents each suggestion row in the search bar when selecting an org for the favorites module.
 */

class RelatedOrgSuggestionRowView extends LinearLayout {

    private final TextView textView1;
    private final TextView textView2;
    private final AbstractAssetImageView logoView;

    /**
     * Only constructors that take an AttributeSet exist, so the row is built from layout XML or
     * with an explicit attribute set.
     */
    public RelatedOrgSuggestionRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelatedOrgSuggestionRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root adds the layout's views as its children.
        inflater.inflate(R.layout.view_favorites_search_row, this);

        textView1 = findViewById(R.id.text1);
        textView2 = findViewById(R.id.text2);
        logoView = findViewById(R.id.logo);
    }

}
