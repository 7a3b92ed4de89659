/*
 * Described view that binds a FollowErrorDescriptor to an inflated title and message. init either
 * collapses the whole view when the descriptor is missing or invalid, or fills the texts and makes
 * the view visible again.
 */
package elreno.view.described;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.FollowErrorDescriptor;

/**
 * Message shown in place of the followed teams when they cannot be loaded.
 */
public class FollowErrorView extends DescribedView<FollowErrorDescriptor> {

    private final TextView mTitle;
    private final TextView mMessage;

    public FollowErrorView(Context context) {
        this(context, null);
    }

    public FollowErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getLayoutInflater().inflate(R.layout.follow_error_view, this);
        mTitle = findViewById(R.id.followErrorTitle);
        mMessage = findViewById(R.id.followErrorMessage);
    }

    @Override
    public void init(FollowErrorDescriptor descriptor) {
        // This path also leaves the old title and message texts in place, since only the
        // visibility changes.
        if (descriptor == null || !descriptor.hasValidData()) {
            hideDescribedView();
            return;
        }
        if (TextUtils.isEmpty(descriptor.title)) {
            // Visibility is set in both branches, so a title hidden by an earlier descriptor comes
            // back when a later one has a title.
            mTitle.setVisibility(GONE);
        } else {
            mTitle.setVisibility(VISIBLE);
            mTitle.setText(descriptor.title);
        }
        mMessage.setText(descriptor.message);
        // This is needed because an earlier init on this same view may have hidden it.
        showDescribedView();
    }
}
