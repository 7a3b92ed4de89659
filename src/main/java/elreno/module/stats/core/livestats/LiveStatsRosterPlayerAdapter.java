/*
 * Fills a list with PlayerLineupView cells, one per PlayerPositionMetadata row, and finds each
 * row's Player in the list passed to setPlayers. getView reuses a recycled view where it can and
 * skips reloading the image when the cell already shows the player's primary asset. A click on any
 * cell is routed through this adapter to the listener set with setOnItemClickListener.
 */
package elreno.module.stats.core.livestats;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.melrera.fan360.Player;
import com.melrera.fan360.PlayerPositionMetadata;
import com.melrera.elreno.core.R;

import java.util.List;

import elreno.module.stats.core.views.PlayerLineupView;
import elreno.util.PlayerUtil;

public class LiveStatsRosterPlayerAdapter extends ArrayAdapter<PlayerPositionMetadata> implements View.OnClickListener {
    /**
     * Holds the players that rows are matched against by playerId; it is assigned only through
     * setPlayers.
     */
    private List<Player> mPlayers;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public LiveStatsRosterPlayerAdapter(Context context, int textViewResourceId,
                                        List<PlayerPositionMetadata> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        PlayerPositionMetadata playerPositionMetadata = getItem(position);
        PlayerPositionMetadata oldPlayerPositionMetadata = null;
        // The recycled view's tag is read as the row it showed before, but getView itself never
        // sets a tag.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof PlayerPositionMetadata) {
            oldPlayerPositionMetadata = (PlayerPositionMetadata) convertView.getTag();
        }

        PlayerLineupView lineupView;
        if (convertView == null) {
            lineupView = new PlayerLineupView(getContext());
        } else {
            // When the recycled view showed the same player, it is kept as is. A different player
            // means a recycled PlayerLineupView is cleared first, and any other kind of view is
            // replaced with a new one.
            if (convertView.getTag() != null && oldPlayerPositionMetadata != null && oldPlayerPositionMetadata.playerId.equals(playerPositionMetadata.playerId)) {
                lineupView = (PlayerLineupView) convertView;
            } else {
                if (convertView instanceof PlayerLineupView) {
                    lineupView = (PlayerLineupView) convertView;
                    lineupView.clear();
                } else {
                    lineupView = new PlayerLineupView(getContext());
                }
            }
        }
        Player player = PlayerUtil.findPlayerById(playerPositionMetadata.playerId, mPlayers);
        // This returns early when the cell already shows this player's primary asset. In that case
        // setPlayer and the click listener are skipped, so the view keeps whatever player and
        // listener it already had.
        if (player != null && !TextUtils.isEmpty(lineupView.getAssetId()) && lineupView.getAssetId().equals(player.primaryAssetId)) {
            rowView = lineupView;
            return rowView;
        }

        // When no player matches or the player has no primary asset, the cell shows the default
        // avatar. setPlayer still runs below, possibly with null.
        if (null != player && null != player.primaryAssetId) {
            lineupView.loadAsset(player);
        } else {
            lineupView.setImageResource(R.drawable.profile_avatar);
        }

        lineupView.setPlayer(player);

        rowView = lineupView;

        rowView.setOnClickListener(this);
        return rowView;
    }

    public void setPlayers(List<Player> players) {
        this.mPlayers = players;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The listener receives a null parent and a position of 0 every time. Only the clicked
            // view and its view id, passed as the row id, tell rows apart.
            mOnItemClickListener.onItemClick(null, v, 0, v.getId());
        }
    }

}
