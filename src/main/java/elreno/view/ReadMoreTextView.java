/*
 * Shows text in a child view and, after each layout pass, shows a second "read more" view only
 * when the last visible line of that text has been ellipsized. The layout is inflated into this
 * vertical container, and a global layout listener on the text view re-runs the check whenever it
 * lays out. setHideReadMore suppresses the indicator for all later checks.
 */
package elreno.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;

public class ReadMoreTextView extends LinearLayout
{
    private TextView mTrunctatedTextView;
    private TextView mReadMoreTextView;
    private boolean mHideReadMore = false;

    public ReadMoreTextView(final Context context) {
        this(context,null);
    }

    public ReadMoreTextView(final Context context, final AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ReadMoreTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        this(context,attrs,defStyle,0);
    }

    public ReadMoreTextView(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        // Inflating with this as the root attaches the layout's children directly to this
        // container, so the findViewById calls below can find them.
        inflate(context,R.layout.read_more_text_view_layout,this);
        this.setOrientation(VERTICAL);

        mTrunctatedTextView = (TextView) this.findViewById(R.id.communicationDescription);
        mReadMoreTextView = (TextView) this.findViewById(R.id.readMoreTextView);
        // The check must wait for layout, because getLayout returns null and line counts are
        // unknown until the text view has been measured.
        mTrunctatedTextView.getViewTreeObserver().addOnGlobalLayoutListener(this::updateReadMeVisibility);

    }

    public void setText(CharSequence text) {
        mTrunctatedTextView.setText(text);
    }

    public void setHideReadMore(final boolean shouldHide)
    {
        mHideReadMore = shouldHide;
        mReadMoreTextView.setVisibility(GONE);
    }

    private void updateReadMeVisibility()
    {
        Layout l = mTrunctatedTextView.getLayout();
        // Starts hidden on each pass, so text that no longer overflows after a change hides the
        // indicator again.
        mReadMoreTextView.setVisibility(GONE);
        if (l != null && !mHideReadMore) {
            int lines = l.getLineCount();
            if ( lines > 0 ) {
                // Only the last line is checked: with a line limit, that is the line that gets the
                // ellipsis when the text is cut off.
                int ellipsisCount = l.getEllipsisCount(lines-1);
                if ( ellipsisCount > 0 ) {
                    mReadMoreTextView.setVisibility(VISIBLE);
                }
            }
        }
    }
}
