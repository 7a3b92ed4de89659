package elreno.view.described;

import android.content.Context;

import com.melrera.elreno.core.R;

/**
 * A substitution: the incoming player, with the outgoing one as the detail.
 */
public class SoccerSubstitutionRowView extends SoccerBoxScoreRow {

    public SoccerSubstitutionRowView(Context context) {
        super(context);
    }

    @Override
    protected int getIconResource() {
        return R.drawable.soccer_substitution_icon;
    }
}
