package elreno.view.described;

import android.content.Context;

import com.melrera.elreno.core.R;

/**
 * A straight red card and the player who got it.
 */
public class RedCardRowView extends SoccerBoxScoreRow {

    public RedCardRowView(Context context) {
        super(context);
    }

    @Override
    protected int getIconResource() {
        return R.drawable.soccer_red_card;
    }
}
