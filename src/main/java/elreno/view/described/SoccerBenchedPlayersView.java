package elreno.view.described;

import android.content.Context;

import com.melrera.elreno.fan360.config.viewDescriptor.SoccerBoxScoreListDescriptor;

/**
 * The players of a side who stayed on the bench, as one text without minute or icon.
 */
public class SoccerBenchedPlayersView extends SoccerBoxScoreRow {

    public SoccerBenchedPlayersView(Context context) {
        super(context);
    }

    @Override
    public void init(SoccerBoxScoreListDescriptor descriptor, int maxShootouts) {
        super.init(descriptor, maxShootouts);
        mTime.setVisibility(GONE);
    }

    @Override
    protected int getIconResource() {
        return 0;
    }
}
