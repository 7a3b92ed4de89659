package elreno.module.stats.core.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.fan360.Player;
import com.melrera.elreno.core.R;

import elreno.util.StatsUtil;
import elreno.view.PlayerImageView;

/**
 * Lineup row of one player: headshot, name and jersey number.
 */
public class PlayerLineupView extends LinearLayout {

    private final PlayerImageView mImage;
    private final TextView mName;
    private final TextView mNumber;

    public PlayerLineupView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.stats_core_player_lineup_view, this, true);
        mImage = findViewById(R.id.lineupPlayerImage);
        mName = findViewById(R.id.lineupPlayerName);
        mNumber = findViewById(R.id.lineupPlayerNumber);
    }

    /**
     * Empties the row before it shows another player.
     */
    public void clear() {
        mImage.clearImageDrawable();
        mName.setText(null);
        mNumber.setText(null);
    }

    /**
     * Id of the headshot asset shown, or null when none was loaded.
     */
    public String getAssetId() {
        return mImage.getAssetId();
    }

    public void loadAsset(Player player) {
        mImage.loadAsset(player.primaryAssetId);
    }

    /**
     * Shows a drawable instead of a headshot. The asset id is dropped, so getAssetId no longer
     * matches any player.
     */
    public void setImageResource(int resId) {
        mImage.clearImageDrawable();
        mImage.setImageResource(resId);
    }

    /**
     * A null player empties the name and number.
     */
    public void setPlayer(Player player) {
        mName.setText(StatsUtil.getFormattedName(player));
        if (player != null && player.number != null) {
            mNumber.setText(getContext().getString(R.string.stats_core_player_number, player.number));
        } else {
            mNumber.setText(null);
        }
    }
}
