/*
 * Shows two teams stacked as upper and lower rows, each with a name, an icon, a record or score
 * line and a winner marker. The constructor inflates the layout, finds the child views and saves
 * each name view's original text colors. init sets the names and icons. One of the three handle
 * methods then restyles the record line for the current game phase. Each handler first restores
 * the saved name colors, which undoes any greyed-out name left by an earlier post-game call on the
 * same view.
 */
package elreno.view.described;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.VersusViewDescriptor;

import elreno.view.SimpleAssetImageView;

/**
 * Displays two teams in a versus style
 */
public class MultiFeaturedStatVersusView extends DescribedView<VersusViewDescriptor> {

    private ImageView upperTeamWinnerIcon;
    private ImageView lowerTeamWinnerIcon;
    private SimpleAssetImageView upperTeamIcon;
    private SimpleAssetImageView lowerTeamIcon;
    private TextView upperTeamName;
    private TextView lowerTeamName;
    private TextView upperTeamRecord;
    private TextView lowerTeamRecord;
    /**
     * Captured from the inflated layout before any handler runs; the post-game handler greys a
     * name with a single color int, replacing its color list, so the handlers reapply these saved
     * lists to undo that.
     */
    private ColorStateList upperTeamNameColors;
    private ColorStateList lowerTeamNameColors;

    public MultiFeaturedStatVersusView(Context context) {
        this(context, null);
    }

    public MultiFeaturedStatVersusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiFeaturedStatVersusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.versus_two_team_view, this);

        upperTeamName = findViewById(R.id.upperTeamName);
        lowerTeamName = findViewById(R.id.lowerTeamName);
        upperTeamRecord = findViewById(R.id.upperTeamRecord);
        lowerTeamRecord = findViewById(R.id.lowerTeamRecord);
        upperTeamIcon = findViewById(R.id.upperTeamIcon);
        lowerTeamIcon = findViewById(R.id.lowerTeamIcon);
        upperTeamWinnerIcon = findViewById(R.id.upperTeamWinnerIcon);
        lowerTeamWinnerIcon = findViewById(R.id.lowerTeamWinnerIcon);
        // These reads must come after the lookups above and before any setTextColor call, or the
        // saved colors would not be the layout's own.
        upperTeamNameColors = upperTeamName.getTextColors();
        lowerTeamNameColors = lowerTeamName.getTextColors();
    }

    @Override
    public void init(VersusViewDescriptor descriptor) {

        // Both descriptor.upperTeam and descriptor.lowerTeam are dereferenced directly, so a
        // descriptor missing either team throws here and in every handler.
        upperTeamName.setText(descriptor.upperTeam.team);
        upperTeamIcon.loadAsset(descriptor.upperTeam.icon);
        upperTeamIcon.setRetainImage(true);

        lowerTeamName.setText(descriptor.lowerTeam.team);
        lowerTeamIcon.loadAsset(descriptor.lowerTeam.icon);
        lowerTeamIcon.setRetainImage(true);
    }

    /**
     * Live phase: both rows show the current score in bold black; winner icons are not touched
     * here, so they keep whatever visibility an earlier call gave them.
     */
    public void handleEventLive(VersusViewDescriptor descriptor) {
        upperTeamName.setTextColor(upperTeamNameColors);
        lowerTeamName.setTextColor(lowerTeamNameColors);
        upperTeamRecord.setVisibility(View.VISIBLE);
        lowerTeamRecord.setVisibility(View.VISIBLE);
        upperTeamRecord.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        upperTeamRecord.setText(descriptor.upperTeam.score);
        upperTeamRecord.setTypeface(Typeface.DEFAULT_BOLD);

        lowerTeamRecord.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        lowerTeamRecord.setText(descriptor.lowerTeam.score);
        lowerTeamRecord.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Post-game phase: the upper team's winner flag is checked first, so if both flags are true
     * the upper branch runs. Example: upperTeam.winner true gives a bold black upper score with
     * its winner icon, while the lower name and score turn dark_grey_disabled in regular weight
     * and its icon is hidden.
     */
    public void handlePostGameEvent(VersusViewDescriptor descriptor) {
        upperTeamName.setTextColor(upperTeamNameColors);
        lowerTeamName.setTextColor(lowerTeamNameColors);
        upperTeamRecord.setVisibility(View.VISIBLE);
        lowerTeamRecord.setVisibility(View.VISIBLE);
        if (descriptor.upperTeam.winner) {
            upperTeamRecord.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            upperTeamRecord.setText(descriptor.upperTeam.score);
            upperTeamRecord.setTypeface(Typeface.DEFAULT_BOLD);
            upperTeamWinnerIcon.setVisibility(View.VISIBLE);

            lowerTeamName.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_grey_disabled));
            lowerTeamRecord.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_grey_disabled));
            lowerTeamRecord.setText(descriptor.lowerTeam.score);
            lowerTeamRecord.setTypeface(Typeface.DEFAULT);
            lowerTeamWinnerIcon.setVisibility(View.GONE);
        } else if (descriptor.lowerTeam.winner) {

            upperTeamName.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_grey_disabled));
            upperTeamRecord.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_grey_disabled));
            upperTeamRecord.setText(descriptor.upperTeam.score);
            upperTeamRecord.setTypeface(Typeface.DEFAULT);
            upperTeamWinnerIcon.setVisibility(View.GONE);

            lowerTeamRecord.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            lowerTeamRecord.setText(descriptor.lowerTeam.score);
            lowerTeamRecord.setTypeface(Typeface.DEFAULT_BOLD);
            lowerTeamWinnerIcon.setVisibility(View.VISIBLE);
        } else { // None of the teams have won, draw situation
            upperTeamRecord.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            upperTeamRecord.setText(descriptor.upperTeam.score);
            upperTeamRecord.setTypeface(Typeface.DEFAULT_BOLD);
            upperTeamWinnerIcon.setVisibility(View.GONE);

            lowerTeamRecord.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            lowerTeamRecord.setText(descriptor.lowerTeam.score);
            lowerTeamRecord.setTypeface(Typeface.DEFAULT_BOLD);
            lowerTeamWinnerIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Pre-game phase: each row shows the team's record through the team_record_format string
     * instead of a score, in grey regular type. A null record makes the row INVISIBLE rather than
     * GONE, so it still takes up its space in the layout. Winner icons are not touched here.
     */
    public void handlePreGameEvent(VersusViewDescriptor descriptor) {
        upperTeamName.setTextColor(upperTeamNameColors);
        lowerTeamName.setTextColor(lowerTeamNameColors);
        upperTeamRecord.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_grey_disabled));
        if (descriptor.upperTeam.record != null) {
            upperTeamRecord.setVisibility(View.VISIBLE);
            upperTeamRecord.setText(getContext().getString(R.string.team_record_format, descriptor.upperTeam.record));
            upperTeamRecord.setTypeface(Typeface.DEFAULT);
        } else {
            upperTeamRecord.setVisibility(View.INVISIBLE);
        }

        lowerTeamRecord.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_grey_disabled));
        if (descriptor.lowerTeam.record != null) {
            lowerTeamRecord.setVisibility(View.VISIBLE);
            lowerTeamRecord.setText(getContext().getString(R.string.team_record_format, descriptor.lowerTeam.record));
            lowerTeamRecord.setTypeface(Typeface.DEFAULT);
        } else {
            lowerTeamRecord.setVisibility(View.INVISIBLE);
        }
    }
}
