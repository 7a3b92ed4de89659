package elreno.view.described;

import android.content.Context;

import com.melrera.elreno.core.R;

/**
 * A second yellow card, which sends the player off.
 */
public class DoubleYellowCardRowView extends SoccerBoxScoreRow {

    public DoubleYellowCardRowView(Context context) {
        super(context);
    }

    @Override
    protected int getIconResource() {
        return R.drawable.soccer_second_yellow_card;
    }
}
