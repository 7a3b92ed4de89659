/*
 * Fills a horizontal row, inflated from like_view_with_date, with a likes count and a date text,
 * and sets the visibility of each part and of the row itself from what initialize is given. Each
 * call to initialize sets every text and visibility again, so the view can be reused for another
 * communication.
 */
package elreno.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.InfoCommRowDescriptor;

/**
 * One line under a communication: how many fans like it and how long ago it started. A part
 * without data is hidden, and the line is hidden when both are.
 */
public class LikeViewWithDate extends LinearLayout {

    private final TextView mLikes;
    private final TextView mDate;

    public LikeViewWithDate(Context context) {
        this(context, null);
    }

    public LikeViewWithDate(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the two text views are found right after inflation and are
     * never null by the time initialize runs.
     */
    public LikeViewWithDate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.like_view_with_date, this);
        mLikes = findViewById(R.id.likeViewLikes);
        mDate = findViewById(R.id.likeViewDate);
    }

    public void initialize(InfoCommRowDescriptor communication, String dateText) {
        if (communication.likes != null) {
            // The count is likes.total formatted into communication_likes_count, and the selected
            // state follows likes.liked, so a selector in the layout can style a liked
            // communication.
            mLikes.setText(getResources().getString(R.string.communication_likes_count, communication.likes.total));
            mLikes.setSelected(communication.likes.liked);
            mLikes.setVisibility(VISIBLE);
        } else {
            mLikes.setVisibility(GONE);
        }

        mDate.setText(dateText);
        // Both null and "" hide the date, since TextUtils.isEmpty treats them alike.
        mDate.setVisibility(TextUtils.isEmpty(dateText) ? GONE : VISIBLE);

        // This runs after both parts are set, because it reads back the visibilities chosen just
        // above.
        setVisibility(mLikes.getVisibility() == GONE && mDate.getVisibility() == GONE ? GONE : VISIBLE);
    }
}
