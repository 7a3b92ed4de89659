/*
 * Soccer box score row for a penalty shootout. After the base row init, it rebuilds the inherited
 * kicks container with one fixed-size ImageView for each kick place.
 */
package elreno.view.described;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.SoccerBoxScoreListDescriptor;

/**
 * The penalty shootout of one side: a mark per kick in order, scored or missed. Sides with fewer
 * kicks keep empty places so the kicks of both sides line up.
 */
public class ShootoutRowView extends SoccerBoxScoreRow {

    public ShootoutRowView(Context context) {
        super(context);
    }

    @Override
    public void init(SoccerBoxScoreListDescriptor descriptor, int maxShootouts) {
        super.init(descriptor, maxShootouts);
        // The old marks are cleared first, so calling init again on the same row does not add to
        // the marks from before.
        mKicks.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.soccer_shootout_kick_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.soccer_shootout_kick_margin);
        // The number of places is the larger of the shared maximum and this side's own kick count.
        // For example, maxShootouts 5 with 3 recorded kicks gives 3 marks followed by 2 empty
        // places.
        int kicks = Math.max(maxShootouts, descriptor.shootoutGoals.size());
        for (int i = 0; i < kicks; i++) {
            ImageView kick = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(margin);
            if (i < descriptor.shootoutGoals.size()) {
                Boolean scored = descriptor.shootoutGoals.get(i);
                // Only Boolean.TRUE counts as scored, so a null entry is drawn as missed.
                kick.setImageResource(Boolean.TRUE.equals(scored) ? R.drawable.soccer_shootout_scored : R.drawable.soccer_shootout_missed);
            } else {
                // INVISIBLE still takes up its space, unlike GONE, and this keeps the later kicks
                // of both sides in line.
                kick.setVisibility(View.INVISIBLE);
            }
            mKicks.addView(kick, params);
        }
        mKicks.setVisibility(VISIBLE);
    }

    @Override
    protected int getIconResource() {
        // This row type gives no drawable resource id for its icon.
        return 0;
    }
}
