package elreno.view.described;

import android.content.Context;

import com.melrera.elreno.core.R;

/**
 * A yellow card and the player who got it.
 */
public class YellowCardRowView extends SoccerBoxScoreRow {

    public YellowCardRowView(Context context) {
        super(context);
    }

    @Override
    protected int getIconResource() {
        return R.drawable.soccer_yellow_card;
    }
}
