/*
 * Fills an event card's status area from a stat event descriptor in one setData call. The game
 * counts as played when it is live or post-game, and that flag chooses both how the versus view
 * treats the scores and what the status line says. The versus view appears only when both teams
 * are present, and the status text hides itself when it comes out empty.
 */
package elreno.view.described;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.StatEventCardDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.VersusViewDescriptor;
import com.melrera.fan360.EventStatus;

import elreno.util.ViewDescriptorUtils;

/**
 * State of a game on an event card: the two teams with their scores (or records before the game)
 * and a line with the period and clock, the final state, or the start time.
 */
public class StatEventStatusView extends LinearLayout {

    private final MultiFeaturedStatVersusView mVersusView;
    private final TextView mStatusText;

    public StatEventStatusView(Context context) {
        this(context, null);
    }

    public StatEventStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.stat_event_status_view, this);
        mVersusView = findViewById(R.id.statEventVersus);
        mStatusText = findViewById(R.id.statEventStatusText);
    }

    public void setData(StatEventCardDescriptor descriptor) {
        setVisibility(VISIBLE);
        boolean played = descriptor.live || EventStatus.POST_GAME.equals(descriptor.status);

        if (descriptor.versus != null && descriptor.versus.upperTeam != null && descriptor.versus.lowerTeam != null) {
            VersusViewDescriptor versus = ViewDescriptorUtils.createVersusFromMetadata(descriptor.versus);
            mVersusView.setVisibility(VISIBLE);
            mVersusView.init(versus);
            // Live is checked before played because a live game also counts as played; a live game
            // gets the live handler.
            if (descriptor.live) {
                mVersusView.handleEventLive(versus);
            } else if (played) {
                mVersusView.handlePostGameEvent(versus);
            } else {
                mVersusView.handlePreGameEvent(versus);
            }
        } else {
            mVersusView.setVisibility(GONE);
        }

        String status;
        // Branch order matters: a played game shows period and clock whatever else its status
        // says, and the date and then the TBA text are fallbacks only for games not yet played.
        if (played) {
            // E.g. period "2nd Half" and clock "67'" give two lines; an empty clock leaves just
            // the period.
            status = joinLines(descriptor.period, descriptor.clock);
        } else if (EventStatus.CANCELLED.equals(descriptor.status) || EventStatus.POSTPONED.equals(descriptor.status)) {
            status = descriptor.period;
        } else if (descriptor.date != null) {
            status = ViewDescriptorUtils.generateDateTimeStringFromWrapper(getContext(), descriptor.date);
        } else {
            status = getResources().getString(R.string.event_tba);
        }
        mStatusText.setText(status);
        mStatusText.setVisibility(TextUtils.isEmpty(status) ? GONE : VISIBLE);
    }

    /**
     * Returns whichever part is non-empty, or both joined by a newline; when both are empty it
     * returns the second as it is.
     */
    private static String joinLines(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return second;
        }
        if (TextUtils.isEmpty(second)) {
            return first;
        }
        return first + "\n" + second;
    }
}
