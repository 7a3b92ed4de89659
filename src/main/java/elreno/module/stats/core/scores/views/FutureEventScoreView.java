/*
 * Shows one upcoming event's row: the base view fills the shared parts, then this view adds the
 * start date and a time followed by a time zone, or clears both when no start time is known.
 */
package elreno.module.stats.core.scores.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.melrera.fan360.Participant;
import com.melrera.fan360.StatEvent;
import com.melrera.elreno.core.R;

import elreno.util.DateFormatUtil;
import elreno.util.EventUtil;

public class FutureEventScoreView extends BaseScoreView {

    /**
     * These lookups run as field initializers after the BaseScoreView constructor returns, so they
     * find the views only if that constructor has already inflated the layout.
     */
    private TextView gameDate = (TextView) findViewById(R.id.gameDate);
    private TextView gameTime = (TextView) findViewById(R.id.gameTime);

    public FutureEventScoreView(Context context) {
        super(context);
    }

    @Override
    public int getDetailView() {
        return R.layout.stats_core_base_scores_upcoming;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void update(StatEvent event, String clientId) {
        super.update(event, clientId);

        // When displayStartTime is null, both fields are cleared.
        if (event.displayStartTime != null) {

            // Set the game date.
            gameDate.setText(DateFormatUtil.getScoresDate(getContext(), event.displayStartTime));

            // Set the game time.
            gameTime.setText(EventUtil.getFullTime(getContext(), event) + " " + DateFormatUtil.getTimeZone(getContext(), event.displayStartTime));
        } else {
            gameDate.setText(null);
            gameTime.setText(null);
        }
    }

    @Override
    public String parseParticipantRank(Participant participant) {
        return null;
    }

}
