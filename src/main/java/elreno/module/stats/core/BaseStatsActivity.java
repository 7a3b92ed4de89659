/*
 * Resolves the stat event a stats screen needs, then hands control to subclasses through
 * eventInitialized once the event is known. The event comes from a parcelable extra, or onResume
 * fetches it by an id taken from the extras or from the deep link's query. When no event can be
 * obtained, a no-stats view replaces the content. An optional action bar list switches between
 * live stats at position 0 and forced pregame stats at any other position, and the chosen position
 * is remembered across pause and resume.
 */
package elreno.module.stats.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.melrera.fan360.StatEvent;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.DescriptorMetadataType;

import elreno.module.ModuleActivity;
import elreno.service.retrofit.RetrofitStatEventService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.EventUtil;
import elreno.util.StatsUtil;

/**
 *  Base activity for all Elreno Stats that require an event
 */
public abstract class BaseStatsActivity extends ModuleActivity implements StatsContextSwitcher {
	public static final String	STAT_EVENT_KEY				= "StatEvent";
	private StatEvent mEvent;

	private String				mStatEventId;
	private String				mClientId;

	private int					mNavigationSelected			= -1;
	private boolean				mPregameForced;
	private int					mCurrentItemPosition;
	protected TextView 			noStats;
	protected View				fragmentContainer;

	public boolean hasContextSwitcher() {
		return false;
	}

	@Override
	public void parseExtras(final Bundle extras) {
		super.parseExtras(extras);

		// Either key selects this branch and both values are then read, so mEvent may be null when
		// only an id is given; the client id is read only on the deep link branch.
		if (extras != null && (extras.containsKey(STAT_EVENT_KEY) || (extras.containsKey(DescriptorMetadataType.STAT_EVENT_ID.toString())))) {
			mEvent = extras.getParcelable(STAT_EVENT_KEY);
			mStatEventId = extras.getString(DescriptorMetadataType.STAT_EVENT_ID.toString());
		} else {
			if (getIntent().getData() != null) {
				mStatEventId = getIntent().getData().getQueryParameter("statEventId");
				mClientId = getIntent().getData().getQueryParameter("clientId");
			}
		}
	}

	@Override
	public void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		noStats = (TextView)findViewById(R.id.noStats);
		fragmentContainer = findViewById(R.id.fragmentContainer);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Fetches by id while no event is held; once mEvent is set, later resumes go straight to
		// eventInitialized. The fetched body goes through setAndInitializeEvent, which treats a
		// null body as no stats.
		if (!TextUtils.isEmpty(mStatEventId) && (mEvent == null)) {
			showProgress();
			RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitStatEventService.class).getStatEvent(mStatEventId)
					.enqueue(ElrenoCallback.of(StatEvent.class).onSuccess((call, response) -> setAndInitializeEvent(response.body()))
							.onFailure((call, t) -> showNoStatsIcon()));
		} else if (mEvent != null) {
			showProgress();
			eventInitialized();
		} else {
			showNoStatsIcon();
		}
	}

	@Override
	public void forcePregameState(final boolean pregame) {
		mPregameForced = pregame;
		update();
	}

	@Override
	public boolean getPregameForced() {
		return mPregameForced;
	}

	@Override
	public void initializeContextNavigation() {
		final ActionBar bar = getSupportActionBar();
		// Once a position has been recorded, this only reselects it and does not install a new
		// adapter and callbacks.
		if (hasNavigationSelected()) {
			if (bar != null) {
				bar.setSelectedNavigationItem(getNavigationSelected());
			}
		} else {
			final ArrayAdapter adapter = StatsUtil.generateStatsContextSwitcherAdapter(this);
			if (bar != null) {
				bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
				bar.setListNavigationCallbacks(adapter, (itemPosition, itemId) -> {
                    // mCurrentItemPosition starts at 0, so selecting row 0 again does nothing;
                    // e.g. picking row 2 records 2 and forces pregame, which then calls update().
                    if (itemPosition != mCurrentItemPosition) {
                        mCurrentItemPosition = itemPosition;
                        mNavigationSelected = itemPosition;
                        if (itemPosition == 0) {
                            forcePregameState(false);
                        } else {
                            forcePregameState(true);
                        }
                    }
                    return true;
                });
			}
		}
	}

	@Override
	public void onPause() {
		final ActionBar bar = getSupportActionBar();
		if ((bar != null) && (bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST)) {
			// Recorded before pausing so that the next initializeContextNavigation can restore the
			// selection.
			mNavigationSelected = getSupportActionBar().getSelectedNavigationIndex();
		}

		super.onPause();
	}

	/**
	 * Empty by default; it is called from onResume or after a successful fetch, in both cases with
	 * mEvent set.
	 */
	public void eventInitialized() {
	}

	private void setAndInitializeEvent(final StatEvent event) {
		if (event != null) {
			mEvent = event;
			eventInitialized();
		} else {
			showNoStatsIcon();
		}
	}

	protected int getNavigationSelected() {
		return mNavigationSelected;
	}

	protected boolean hasNavigationSelected() {
		return (mNavigationSelected >= 0);
	}

	public void init(final boolean isSeasonStats) {
		// Does nothing unless a subclass returns true from hasContextSwitcher; season stats get a
		// fixed title in place of the switcher.
		if (hasContextSwitcher()) {
			if (!isSeasonStats) {
				initializeContextNavigation();
			} else {
				final ActionBar actionBar = getSupportActionBar();
				if (actionBar != null) {
					actionBar.setDisplayShowTitleEnabled(true);
					initializeActivityTitleFromDeepLinkKey(getString(R.string.stats_core_context_season));
				}
			}
		}
	}

	protected void showNoStatsIcon() {
		hideProgress();
		// When the layout has no fragmentContainer, hides the main content fragment's view
		// instead.
		if (fragmentContainer == null) {
			if (getMainContentFragment() != null && getMainContentFragment().getView() != null) {
				getMainContentFragment().getView().setVisibility(View.GONE);
			}
		} else {
			fragmentContainer.setVisibility(View.GONE);
		}
		if (noStats != null) {
			noStats.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Pregame means EventUtil judges the event to be neither current nor past.
	 */
	public boolean isPregame() {
		return !EventUtil.isCurrentOrPastEvent(mEvent);
	}

	public StatEvent getEvent() {
		return mEvent;
	}

	public String getClientId() {
		return mClientId;
	}

	protected Fragment getMainContentFragment() {
		return null;
	}

}
