package elreno.module.stats.core.scores.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.fan360.stats.Week;
import com.melrera.elreno.core.R;

/**
 * Section header of the scores list.
 */
public class ScoresHeaderView extends LinearLayout {

    private final TextView mTitle;

    public ScoresHeaderView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.stats_core_scores_header, this, true);
        mTitle = findViewById(R.id.scoresHeaderTitle);
    }

    public void update(String title) {
        mTitle.setText(title);
    }

    /**
     * Week holds nothing to show yet, so only the title is shown.
     */
    public void update(String title, Week week) {
        update(title);
    }
}
