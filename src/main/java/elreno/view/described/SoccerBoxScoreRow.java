package elreno.view.described;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.SoccerBoxScoreListDescriptor;

import elreno.util.LocalizedStringUtil;

/**
 * One line of a soccer box score: the game minute, the icon of the line's kind, the main name and
 * the detail below it. Lines of the home side sit at the start of the row, away lines at the end.
 */
public abstract class SoccerBoxScoreRow extends LinearLayout {

    protected final TextView mTime;
    protected final ImageView mIcon;
    protected final TextView mName;
    protected final TextView mDetail;
    protected final LinearLayout mKicks;

    public SoccerBoxScoreRow(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.soccer_box_score_row, this);
        mTime = findViewById(R.id.soccerRowTime);
        mIcon = findViewById(R.id.soccerRowIcon);
        mName = findViewById(R.id.soccerRowName);
        mDetail = findViewById(R.id.soccerRowDetail);
        mKicks = findViewById(R.id.soccerRowKicks);
    }

    /**
     * @param maxShootouts the most kicks of any shootout line of the section, so the kicks of
     *                     every shootout line line up
     */
    public void init(SoccerBoxScoreListDescriptor descriptor, int maxShootouts) {
        setGravity((descriptor.home ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL);
        setText(mTime, descriptor.time);
        setText(mName, LocalizedStringUtil.getString(getContext(), descriptor.name));
        setText(mDetail, LocalizedStringUtil.getString(getContext(), descriptor.detail));

        int icon = getIconResource();
        if (icon != 0) {
            mIcon.setImageResource(icon);
            mIcon.setVisibility(VISIBLE);
        } else {
            mIcon.setVisibility(GONE);
        }
    }

    /**
     * The drawable shown before the name, or 0 for none.
     */
    protected abstract int getIconResource();

    protected static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
