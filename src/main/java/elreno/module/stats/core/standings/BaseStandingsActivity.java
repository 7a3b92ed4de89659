/*
 * Builds a tabbed standings screen for either a whole league or one conference. The ids come from
 * the launching intent's URI. After creation two requests run side by side, one for the league or
 * conference structure and one for team stats, and a shared counter lets update run only after
 * both have arrived. update then builds one tab per division or conference, sorted by localized
 * name, and asks the subclass for each tab's fragment; subclasses also supply the team-stats class
 * and can filter the loaded teams with getTeams. A failed request or a missing id shows the
 * no-data view instead.
 */
package elreno.module.stats.core.standings;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melrera.fan360.ConferenceFull;
import com.melrera.fan360.Division;
import com.melrera.fan360.LeagueFull;
import com.melrera.fan360.ParticipantStatsSummary;
import com.melrera.fan360.stats.StandingsType;
import com.melrera.elreno.core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import elreno.module.ModuleActivity;
import elreno.service.retrofit.RetrofitLeagueService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.LocalizedStringUtil;
import elreno.view.PagerSlidingTabStrip;
import elreno.view.TabsAdapter;

public abstract class BaseStandingsActivity<T extends ParticipantStatsSummary> extends ModuleActivity {

    private PagerSlidingTabStrip tabStrip;
    private TabsAdapter mAdapter;
    private View noDataView, container;

    /**
     * Filled by the request callbacks; only the one matching getStandingsType is loaded, and the
     * other stays null.
     */
    private LeagueFull mLeague;
    private ConferenceFull mConference;
    /**
     * Team stats as returned by the service; null until that request succeeds, so getTeams must
     * not run before then.
     */
    private List<T> mTeams;

    //Built from intent
    private String mLeagueId, mConferenceId, mClientDivisionId;

    //Comparators for sorting
    private Comparator<ConferenceFull> alphabetizeConferences = (lhs, rhs) -> {
        // Catch for null values
        if (lhs == null || rhs == null) {
            // A null entry sorts before any non-null one, and two nulls compare equal.
            if (lhs != null) {
                return 1;
            } else if (rhs != null) {
                return -1;
            } else return 0;
        }

        // Entries without a conference, or whose localized names come back null, compare equal and
        // keep their relative order, since Collections.sort is stable.
        if (lhs.conference == null || rhs.conference == null) {
            return 0;
        }

        String lhString = LocalizedStringUtil.getString(BaseStandingsActivity.this, lhs.conference.name);
        String rhString = LocalizedStringUtil.getString(BaseStandingsActivity.this, rhs.conference.name);

        // Another catch for null values
        if (lhString == null || rhString == null) {
            return 0;
        }

        // String.compareTo compares UTF-16 code units, so it is case-sensitive: "Zeta" sorts
        // before "alpha".
        return lhString.compareTo(rhString);
    };
    /**
     * Same rules as the conference comparator, applied to the division's own name.
     */
    private Comparator<Division> alphabetizeDivisions = (lhs, rhs) -> {
        // Catch for null values
        if (lhs == null || rhs == null) {
            if (lhs != null) {
                return 1;
            } else if (rhs != null) {
                return -1;
            } else return 0;
        }

        String lhString = LocalizedStringUtil.getString(BaseStandingsActivity.this, lhs.name);
        String rhString = LocalizedStringUtil.getString(BaseStandingsActivity.this, rhs.name);

        // Another catch for null values
        if (lhString == null || rhString == null) {
            return 0;
        }

        return lhString.compareTo(rhString);
    };

    @Override
    public int getContentResourceID() {
        return R.layout.stats_core_standings_activity;
    }

    /**
     * Defaults to LEAGUE; a subclass returns CONFERENCE to load a single conference, and
     * onPostCreate, update and calculateTabs all branch on this value.
     */
    public StandingsType getStandingsType() {
        return StandingsType.LEAGUE;
    }

    @Override
    public void parseExtras(Bundle savedInstanceState) {
        super.parseExtras(savedInstanceState);

        // Without a data URI the ids stay null, as they do for any missing query parameter, and
        // onPostCreate then shows the no-data view.
        if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            mLeagueId = uri.getQueryParameter("leagueId");
            mConferenceId = uri.getQueryParameter("conferenceId");
            mClientDivisionId = uri.getQueryParameter("clientDivisionId");
        }

    }

    /**
     * Matches on the team's division id; a summary with no team or an empty division id is never
     * included.
     */
    protected ArrayList<T> getTeams(Division division) {
        ArrayList<T> teamStatsSummaries = new ArrayList<>();

        for (T teamStatsSummary : mTeams) {
            if (teamStatsSummary.team != null
                    && !TextUtils.isEmpty(teamStatsSummary.team.divisionId)
                    && teamStatsSummary.team.divisionId.equals(division.id)) {
                teamStatsSummaries.add(teamStatsSummary);
            }
        }

        return teamStatsSummaries;
    }

    /**
     * Same filter by conference id, read from conference.conference.id.
     */
    protected ArrayList<T> getTeams(ConferenceFull conference) {
        ArrayList<T> teamStatsSummaries = new ArrayList<>();

        for (T teamStatsSummary : mTeams) {
            if (teamStatsSummary.team != null
                    && !TextUtils.isEmpty(teamStatsSummary.team.conferenceId)
                    && teamStatsSummary.team.conferenceId.equals(conference.conference.id)) {
                teamStatsSummaries.add(teamStatsSummary);
            }
        }

        return teamStatsSummaries;
    }

    // Quick Note - If the given league is actually the class League,
    // then this will return all teams in the class League.
    protected ArrayList<T> getTeams(LeagueFull league) {
        ArrayList<T> teamStatsSummaries = new ArrayList<>();

        // When the argument is the loaded league, matched by id, every loaded team is returned;
        // otherwise teams are matched on their own league id, and a null league matches none
        // because equals(null) is false.
        if (league != null && mLeague != null && league.league.id.equals(mLeague.league.id)) {
            teamStatsSummaries.addAll(mTeams);
        } else {
            for (T teamStatsSummary : mTeams) {
                if (teamStatsSummary.team != null
                        && !TextUtils.isEmpty(teamStatsSummary.team.leagueId)
                        && teamStatsSummary.team.leagueId.equals(league != null ? league.league.id : null)) {
                    teamStatsSummaries.add(teamStatsSummary);
                }
            }
        }

        return teamStatsSummaries;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the view elements.
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);
        // The tab strip is attached only when the layout has a view pager; the adapter is created
        // either way so update can add pages to it.
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        noDataView = findViewById(R.id.noStats);
        container = findViewById(R.id.container);

        // Initialize the adapter.
        mAdapter = new TabsAdapter(this, tabStrip);

        // Initialize the view pager.
        if (viewPager != null) {
            viewPager.setAdapter(mAdapter);
            tabStrip.setViewPager(viewPager);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Only load when the tabs have not been populated yet.
        if (mAdapter == null
                || mAdapter.getCount() <= 0) {

            // The progress indicator stays up until update calls hideProgress or a no-data path
            // hides it.
            showProgress();

            // Grab the league service.
            RetrofitLeagueService leagueService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitLeagueService.class);

            switch (getStandingsType()) {
                case CONFERENCE:
                    // League and Conference IDs are required for a standings query.
                    if (TextUtils.isEmpty(mLeagueId) || TextUtils.isEmpty(mConferenceId)) {
                        showNoData();
                        return;
                    }

                    // We are loading teams as well as the conference, so count both requests.
                    final AtomicInteger conferenceCountDownLatch = new AtomicInteger(2);

                    // Both callbacks share conferenceCountDownLatch, and whichever arrives second
                    // brings it to zero and runs update; if either request fails, the no-data view
                    // is shown and the counter never reaches zero, so update does not run.
                    leagueService.getConference(mConferenceId)
                            .enqueue(ElrenoCallback.of(ConferenceFull.class)
                                    .onSuccess((call, response) -> setConferenceAndUpdate(conferenceCountDownLatch, response.body()))
                                    .onFailure((call, t) -> checkIsFinishingAndShowNoData()));

                    leagueService.getTeamStatsByLeague(mLeagueId, mConferenceId, true)
                            .enqueue(ElrenoCallback.ofGeneric(getTeamStatsSummaryClass())
                                    .onResultList((call, response) -> {
                                        setTeamsAndUpdate(conferenceCountDownLatch, response.body());
                                    })
                                    .onFailure((call, t) -> checkIsFinishingAndShowNoData()));
                    break;

                case LEAGUE:

                    // League ID is required for a standings query.
                    if (TextUtils.isEmpty(mLeagueId)) {
                        showNoData();
                        return;
                    }

                    // We are loading teams as well as the league, so count both requests.
                    final AtomicInteger leagueCountDownLatch = new AtomicInteger(2);

                    // Same two-request pattern as the conference case, for the league and its team
                    // stats, with null in place of a conference id.
                    leagueService.getLeague(mLeagueId)
                            .enqueue(ElrenoCallback.of(LeagueFull.class)
                                    .onSuccess((call, response) -> setLeagueAndUpdate(leagueCountDownLatch, response.body()))
                                    .onFailure((call, t) -> checkIsFinishingAndShowNoData()));

                    leagueService.getTeamStatsByLeague(mLeagueId, null, true)
                            .enqueue(ElrenoCallback.ofGeneric(getTeamStatsSummaryClass())
                                    .onResultList((call, response) -> {
                                        setTeamsAndUpdate(leagueCountDownLatch, response.body());
                                    })
                                    .onFailure((call, t) -> checkIsFinishingAndShowNoData()));
                    break;

                default:
                    // We shouldn't have any other modes.
                    showNoData();
                    break;
            }
        }
    }

    /**
     * The three setters ignore results that arrive once the activity is finishing; a null body is
     * stored as it is, and a null league or conference then makes update show no data.
     */
    private void setTeamsAndUpdate(AtomicInteger countDownLatch, List<T> teamStatsSummary) {
        if (!isFinishing()) {
            mTeams = teamStatsSummary;

            if (countDownLatch.decrementAndGet() == 0) {
                update();
            }
        }
    }

    private void setLeagueAndUpdate(AtomicInteger countDownLatch, LeagueFull league) {
        if (!isFinishing()) {
            mLeague = league;

            if (countDownLatch.decrementAndGet() == 0) {
                update();
            }
        }
    }

    private void setConferenceAndUpdate(AtomicInteger countDownLatch, ConferenceFull conference) {
        if (!isFinishing()) {
            mConference = conference;

            if (countDownLatch.decrementAndGet() == 0) {
                update();
            }
        }
    }

    /**
     * Shared failure path; once the activity is finishing, its views are left as they are.
     */
    private void checkIsFinishingAndShowNoData() {
        if (!isFinishing()) {
            showNoData();
        }
    }

    /**
     * Runs after both requests have stored their results; the tab count is worked out first so the
     * strip is configured before tabs are added.
     */
    @Override
    public void update() {
        int tabCount = calculateTabs();
        // More than three tabs turns off the strip's expand setting; with one tab the strip keeps
        // the visibility its layout gives it.
        if (tabCount > 3) {
            tabStrip.setShouldExpand(false);
        }
        if (tabCount > 1) {
            tabStrip.setVisibility(View.VISIBLE);
        }

        switch (getStandingsType()) {
            case CONFERENCE:
                if (mConference != null) {
                    if (mConference.divisions == null
                            || mConference.divisions.isEmpty()) {
                        createTab(StandingsType.CONFERENCE, mConference);
                    } else {
                        // Sorts the conference's own division list in place.
                        Collections.sort(mConference.divisions, alphabetizeDivisions);

                        if (!TextUtils.isEmpty(mClientDivisionId)) {
                            // If several divisions share the client id, the last one found is
                            // moved; for example, sorted [East, North, West] with West's id
                            // becomes [West, East, North].
                            Division divisionFromClient = null;
                            for (Division division : mConference.divisions) {
                                if (division.id.equals(mClientDivisionId)) {
                                    divisionFromClient = division;
                                }
                            }

                            if (divisionFromClient != null) {
                                mConference.divisions.remove(divisionFromClient);
                                mConference.divisions.add(0, divisionFromClient);
                            }
                        }

                        for (Division division : mConference.divisions) {
                            createTab(StandingsType.DIVISION, division);
                        }
                    }

                    hideProgress();
                } else {
                    showNoData();
                }
                break;
            case LEAGUE: {
                if (mLeague != null) {
                    if (mLeague.conferences == null
                            || mLeague.conferences.isEmpty()) {
                        createTab(StandingsType.LEAGUE, mLeague);
                    } else {
                        // Sorting first means get(0) below is the conference that sorts first by
                        // localized name.
                        Collections.sort(mLeague.conferences, alphabetizeConferences);

                        // Only sweat it if our conferences have divisions.
                        // Otherwise, just keep our conferences in the order they came in.
                        if (mLeague.conferences.get(0).divisions != null
                                && !mLeague.conferences.get(0).divisions.isEmpty()) {

                            // Reached only when the first conference after sorting has divisions.
                            // That one conference decides whether the whole league is tabbed by
                            // division or by conference; a later conference without a division
                            // list still gets one conference tab.
                            for (ConferenceFull conference : mLeague.conferences) {
                                // A null division list gives one conference tab, while an empty
                                // but non-null list gives no tab, since the loop below adds
                                // nothing.
                                if (conference.divisions == null) {
                                    createTab(StandingsType.CONFERENCE, conference);
                                    continue;
                                }
                                Collections.sort(conference.divisions, alphabetizeDivisions);

                                for (Division division : conference.divisions) {
                                    createTab(StandingsType.DIVISION, division);
                                }
                            }
                        } else {
                            // One tab per conference, in sorted order.
                            for (ConferenceFull conference : mLeague.conferences) {
                                createTab(StandingsType.CONFERENCE, conference);
                            }
                        }
                    }

                    hideProgress();
                } else {
                    showNoData();
                }
                break;
            }

            default: {
                showNoData();
                break;
            }

        }
    }

    /**
     * Used for missing ids, failed requests, a null league or conference and an unknown standings
     * type.
     */
    protected void showNoData() {
        container.setVisibility(View.GONE);
        hideProgress();
        noDataView.setVisibility(View.VISIBLE);
    }

    /**
     * The object must match the type (LeagueFull, ConferenceFull or Division); otherwise no
     * fragment is created, and a fragment whose localized title is empty is not added.
     */
    private void createTab(StandingsType standingsType, Object object) {
        Fragment tabFragment = null;
        String title = null;

        switch (standingsType) {
            case LEAGUE:
                if (object instanceof LeagueFull) {
                    LeagueFull league = (LeagueFull) object;
                    tabFragment = createLeagueFragment(league);
                    title = LocalizedStringUtil.getString(BaseStandingsActivity.this, league.league.name);
                }
                break;
            case CONFERENCE:
                if (object instanceof ConferenceFull) {
                    ConferenceFull conference = (ConferenceFull) object;
                    tabFragment = createConferenceFragment(conference);
                    title = LocalizedStringUtil.getString(BaseStandingsActivity.this, conference.conference.name);
                }
                break;
            case DIVISION:
                if (object instanceof Division) {
                    Division division = (Division) object;
                    tabFragment = createDivisionFragment(division);
                    title = LocalizedStringUtil.getString(BaseStandingsActivity.this, division.name);
                }
                break;
        }

        if (tabFragment != null && !TextUtils.isEmpty(title)) {
            mAdapter.addPage(title, tabFragment);
        }
    }

    /**
     * Counts tabs for configuring the strip: 0 when nothing is loaded or the type is unknown, 1
     * for a league with no conference list or a conference without divisions, otherwise one per
     * division with each conference lacking divisions counting 1; conferences with 2 divisions and
     * with none give 3.
     */
    private int calculateTabs() {
        int tabCount = 1;
        switch (getStandingsType()) {
            case LEAGUE:
                if (mLeague == null) {
                    return 0;
                }
                if (mLeague.conferences != null) {
                    tabCount = 0;
                    for (ConferenceFull conference : mLeague.conferences) {
                        if (conference.divisions == null || conference.divisions.isEmpty()) {
                            tabCount++;
                        } else {
                            tabCount += conference.divisions.size();
                        }
                    }
                }
                break;
            case CONFERENCE:
                if (mConference == null) {
                    return 0;
                }
                if (mConference.divisions != null && !mConference.divisions.isEmpty()) {
                    tabCount = mConference.divisions.size();
                }
                break;
            default:
                return 0;
        }

        return tabCount;
    }

    /**
     * Passed to ElrenoCallback.ofGeneric for both team-stats requests, whose results become
     * mTeams.
     */
    public abstract Class<T> getTeamStatsSummaryClass();

    /**
     * The three factories are called from createTab, once per tab, each given the league,
     * conference or division that tab shows.
     */
    public abstract Fragment createLeagueFragment(LeagueFull league);

    public abstract Fragment createConferenceFragment(ConferenceFull conference);

    public abstract Fragment createDivisionFragment(Division division);
}
