package elreno.module.stats.core.scores.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melrera.fan360.Participant;
import com.melrera.fan360.StatEvent;

/**
 * One row of the scores list. The constructor inflates the subclass's detail layout into the row,
 * so a subclass can look up its views from its field initializers.
 */
public abstract class BaseScoreView extends LinearLayout {

    public BaseScoreView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getDetailView(), this, true);
    }

    /**
     * Layout of the row's details, inflated into the row. Called from the constructor, so it must
     * not depend on the subclass's fields.
     */
    public abstract int getDetailView();

    /**
     * Binds the row to an event; clientId is the detail id of the app's own team. Subclasses fill
     * their details and call this first. StatEvent carries no participants, so the base row has
     * nothing of its own to show.
     */
    public void update(StatEvent event, String clientId) {
    }

    /**
     * The rank shown next to a participant's name, or null for none.
     */
    public abstract String parseParticipantRank(Participant participant);
}
