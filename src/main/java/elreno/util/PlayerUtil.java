package elreno.util;

import com.melrera.fan360.Player;

import java.util.List;

public final class PlayerUtil {

    private PlayerUtil() {}

    /**
     * Returns the first player whose id equals playerId, or null when there is none or the list
     * is null.
     */
    public static Player findPlayerById(String playerId, List<Player> players) {
        if (playerId == null || players == null) {
            return null;
        }
        for (Player player : players) {
            if (player != null && playerId.equals(player.id)) {
                return player;
            }
        }
        return null;
    }
}
