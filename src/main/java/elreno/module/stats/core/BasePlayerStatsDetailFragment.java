/*
 * Loads a player's stats for player JSON and an optional event id supplied by a subclass, and
 * decides whether event stats or season stats are shown. With an event id, event stats drive the
 * progress indicator and season stats are fetched alongside; without one, only season stats are
 * fetched. Each response is stored, and triggers update() only when it is the set that
 * getPlayerStats would return. A context switcher can force the pregame state.
 */
package elreno.module.stats.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.melrera.fan360.ParticipantStatsSummary;
import com.melrera.fan360.Player;

import elreno.module.BaseModuleFragment;
import elreno.service.retrofit.RetrofitPlayerService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.JsonUtil;

public abstract class BasePlayerStatsDetailFragment<PlayerStatsSummaryClass extends ParticipantStatsSummary> extends BaseModuleFragment
		implements StatsContextSwitcher {

	private Player							mPlayer;
	/**
	 * Event-specific and season stats respectively; either may stay null if its request fails or
	 * returns no body.
	 */
	private PlayerStatsSummaryClass			mPlayerStats, mPlayerSeasonStats;
	private boolean							mForcePregame;
	/**
	 * Retrieve the stats model to use: the season stats when pregame and
	 * available, otherwise the event stats.
	 * 
	 * @return the stats model, or null if no data is available.
	 */
	protected PlayerStatsSummaryClass getPlayerStats() {
		return (isPregame() && (mPlayerSeasonStats != null) ? mPlayerSeasonStats : mPlayerStats);
	}

	protected Player getPlayer() {
		return mPlayer;
	}

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);

		// Without player JSON or an attached context, no request is made and both stats stay null.
		if (!TextUtils.isEmpty(getPlayerJson()) && (getContext() != null)) {
			mPlayer = JsonUtil.fromJson(getPlayerJson(), Player.class);

			showProgress();
			final RetrofitPlayerService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(getContext(), RetrofitPlayerService.class);

			if (!TextUtils.isEmpty(getEventId())) {
				service.getPlayerStatsSummary(mPlayer.id, getEventId()).enqueue(
						ElrenoCallback.ofGeneric(getPlayerStatsSummaryClass())
								.onResult((call, response) -> updatePlayerStatsForEvent(response.body())).onFailure((call, t) -> hideProgressIfValid())
								.onComplete((call) -> hideProgressAndUpdateStats()));

				// With a non-empty event id, isPregame() equals the forced flag, so this condition
				// holds in both cases and season stats are requested whenever an event id exists.
				if (!isPregame() || getPregameForced()) {
					service.getPlayerStatsSummary(mPlayer.id).enqueue(
							ElrenoCallback.ofGeneric(getPlayerStatsSummaryClass()).onResult((call, response) -> updatePlayerStats(response.body())));

				}
			} else {
				service.getPlayerStatsSummary(mPlayer.id).enqueue(
						ElrenoCallback.ofGeneric(getPlayerStatsSummaryClass()).onResult((call, response) -> updatePlayerStats(response.body()))
								.onFailure((call, t) -> hideProgressIfValid()).onComplete((call) -> hideProgressIfValid()));
			}
		}
	}

	private void updatePlayerStatsForEvent(final PlayerStatsSummaryClass stats) {
		if (stats != null) {
			mPlayerStats = stats;

			// If the stats currently retrieved are applicable, update them.
			if (isValid() && !getPregameForced()) {
				update();
			}
		}
	}

	private void updatePlayerStats(final PlayerStatsSummaryClass stats) {
		if (stats != null) {
			mPlayerSeasonStats = stats;

			// If the stats currently retrieved are applicable, update them.
			if (isValid() && isPregame()) {
				update();
			}
		}
	}

	private void hideProgressIfValid() {
		if (isValid()) {
			hideProgress();
		}
	}

	private void hideProgressAndUpdateStats() {
		// Runs when the event request completes; nothing is refreshed until event stats have
		// arrived.
		if ((mPlayerStats != null) && isValid()) {
			hideProgress();
			update();
		}
	}

	protected abstract String getEventId();

	protected abstract Class<PlayerStatsSummaryClass> getPlayerStatsSummaryClass();

	@Override
	public void forcePregameState(final boolean pregame) {
		// Only records the flag; the next isPregame or getPlayerStats call reads it.
		mForcePregame = pregame;
	}

	protected boolean isPregame() {
		if (mForcePregame)
			return true;

		return TextUtils.isEmpty(getEventId());
	}

	protected abstract String getPlayerJson();

	@Override
	public void initializeContextNavigation() {
		// Do nothing; subclasses that support pregame switching must implement.
	}

	@Override
	public boolean getPregameForced() {
		return mForcePregame;
	}
}
