package elreno.module.stats.core;

/**
 * A stats screen that can switch between the game's stats and the season (pregame) stats.
 */
public interface StatsContextSwitcher {

    /**
     * Forces (or stops forcing) the season/pregame stats.
     */
    void forcePregameState(boolean pregame);

    boolean getPregameForced();

    /**
     * Sets up the control the user switches the context with.
     */
    void initializeContextNavigation();

    /**
     * Shows the stats of the current context again.
     */
    void update();
}
