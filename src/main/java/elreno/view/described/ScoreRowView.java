package elreno.view.described;

import android.content.Context;

import com.melrera.elreno.core.R;

/**
 * A goal: the scorer and the assist.
 */
public class ScoreRowView extends SoccerBoxScoreRow {

    public ScoreRowView(Context context) {
        super(context);
    }

    @Override
    protected int getIconResource() {
        return R.drawable.soccer_goal_icon;
    }
}
