/*
 * Shows an organization's event schedule as a list that pages in both directions, and can copy
 * upcoming events into a device calendar. The first page is requested through refresh, with the
 * filters read from the fragment arguments, and generateAdapter stores the paging state from it:
 * allowed directions, the first and last event ids, and a scroll target. A scroll listener asks
 * for another page when the user nears either end, but only if the server allows that direction
 * and no page is loading. The page callback merges new, non-duplicate events, diffs the list and
 * moves the id cursors. Calendar export checks permission, drops past events, lists editable
 * calendars and shows a chooser; mPendingEventsDialog defers it when permission arrives before any
 * data has loaded.
 */
package elreno.module.event;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.ScheduleConfig;
import com.melrera.elreno.fan360.config.viewDescriptor.BaseScheduleEntryDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigationType;
import com.melrera.elreno.fan360.enums.PagingDirection;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.domain.ElrenoGACategory;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.main.ElrenoLogger;
import elreno.service.CacheControl;
import elreno.service.retrofit.RetrofitEventService;
import elreno.service.retrofit.callback.ElrenoRetrofitErrorCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.PermissionsUtil;
import elreno.util.ElrenoComparators;
import elreno.util.ElrenoNavigator;
import elreno.util.ViewDescriptorUtils;
import elreno.view.ElrenoRecyclerFragment;

/**
 * The list holds ScheduleConfig responses, and NewEventScheduleAdapter shows their events together
 * with date headers.
 */
public class NewEventScheduleFragment extends ElrenoRecyclerFragment<ScheduleConfig, NewEventScheduleAdapter> {
    public static final String REFRESH_VIEW_KEY = "refreshView";
    /**
     * Sent as the "limit" query value on each scroll-driven page request. The first page sends no
     * limit.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * Distance, in adapter positions from either end, at which a scroll starts a page load. With
     * 100 items, scrolling down loads more once the last fully visible position passes 90.
     */
    private static final int VIEW_LOAD_BUFFER = 10;

    /**
     * mOrgId goes to getScheduleForOrg as its own argument. The filter fields below are added as
     * query parameters only when they are non-null.
     */
    private String mOrgId;
    private String mLeageId;
    private String mDivisId;
    private String mConfId;
    private String mGender;
    private String mTeamLevel;
    private String mFeaturedMode;
    /**
     * When true, refresh reloads even if the adapter has items and asks for FORCE_REFRESH.
     * refreshOnVisible also reloads on becoming visible.
     */
    private boolean mRefreshOnView;
    /**
     * Directions in which the server reports more pages. It is set from the first page and
     * combined with each later page's value.
     */
    private PagingDirection mPagingDirection;
    /**
     * Set by skipNextReload. While an adapter exists it stops refresh from issuing a request; in
     * this class it is cleared only in onRefreshError.
     */
    private boolean mSkipNextLoad;
    /**
     * Data index to scroll to after the first load. onComplete resets it to 0 so the jump happens
     * once.
     */
    private int mOrdinality;

    /**
     * Stops overlapping page requests. Set in loadNextPage and cleared by both outcomes of the
     * page callback.
     */
    private boolean mLoadingPage;
    /**
     * Paging cursors: the ids of the first and last loaded events, sent as startId for TOP and
     * BOTTOM requests.
     */
    private String mFirstId;
    private String mLastId;
    /**
     * Set when calendar permission is granted before any events have loaded; addDataToAdapter
     * consumes it.
     */
    private boolean mPendingEventsDialog;
    /**
     * Link from the first page. A non-null link turns on the options menu, and its navigation type
     * picks how calendar export happens.
     */
    private NavigableDescriptor mCalendarLink;

    /**
     * Stores every value under NewScheduleActivity keys so parseArguments can read them back. Null
     * strings are kept as null and later left out of the query.
     */
    public static NewEventScheduleFragment newInstance(
            String orgId,
            String divId,
            String leagId,
            String confId,
            String gender,
            String teamLevel,
            boolean refreshOnView,
            String featuredMode
    ) {
        NewEventScheduleFragment fragment = new NewEventScheduleFragment();
        Bundle args = new Bundle();

        args.putString(NewScheduleActivity.ORG_ID_KEY, orgId);
        args.putString(NewScheduleActivity.CONF_ID_KEY, confId);
        args.putString(NewScheduleActivity.DIVISION_ID_KEY, divId);
        args.putString(NewScheduleActivity.LEAGUE_ID_KEY, leagId);
        args.putString(NewScheduleActivity.GENDER_KEY, gender);
        args.putString(NewScheduleActivity.TEAM_LEVEL_KEY, teamLevel);
        args.putBoolean(REFRESH_VIEW_KEY, refreshOnView);
        args.putString(NewScheduleActivity.FEATURED_MODE_KEY, featuredMode);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Disabling this container means the user cannot start a reload from it. Reloads come
        // through refresh and refreshOnVisible.
        getPtrContainer().setEnabled(false);

        // This listener drives paging in both directions once the first page is shown.
        getRecyclerView().addOnScrollListener(new ScheduleRecyclerScrollListener());

        return view;
    }

    @Override
    public void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);

        if (arguments != null) {
            // Filters are read only when the org id key is present; a bundle without it leaves
            // every field at its default. The refresh flag defaults to false.
            if (arguments.containsKey(NewScheduleActivity.ORG_ID_KEY)) {
                mOrgId = arguments.getString(NewScheduleActivity.ORG_ID_KEY);
                mDivisId = arguments.getString(NewScheduleActivity.DIVISION_ID_KEY);
                mConfId = arguments.getString(NewScheduleActivity.CONF_ID_KEY);
                mLeageId = arguments.getString(NewScheduleActivity.LEAGUE_ID_KEY);
                mGender = arguments.getString(NewScheduleActivity.GENDER_KEY);
                mTeamLevel = arguments.getString(NewScheduleActivity.TEAM_LEVEL_KEY);
                mRefreshOnView = arguments.getBoolean(REFRESH_VIEW_KEY, false);
                mFeaturedMode = arguments.getString(NewScheduleActivity.FEATURED_MODE_KEY);
            }
        }
    }

    @Override
    protected void addDataToAdapter(NewEventScheduleAdapter adapter, ScheduleConfig data) {
        adapter.addAll(data.events);
        // Finishes an export that calendarPermissionAdded deferred because no data had loaded yet.
        if (mPendingEventsDialog) {
            mPendingEventsDialog = false;
            onMenuInsertEventsToCalendar();
        }
    }

    @Override
    public Optional<Call<ScheduleConfig>> refresh(Context context, String currentContentId) {
        Optional<NewEventScheduleAdapter> optionalAdapter = getOptionalAdapter();

        // With no adapter yet, it always loads. With an adapter, it loads when the adapter is
        // empty or refresh-on-view is set, unless a skip was requested. For example, 20 loaded
        // items and no refresh flag give an empty result, so no request is made.
        if (optionalAdapter
                .map(adapter -> (adapter.getItemCount() == 0 || mRefreshOnView) && !mSkipNextLoad)
                .orElse(true)) {

            RetrofitEventService eventService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitEventService.class);
            HashMap<String, String> eventParams = generateFirstPageQueryParams();
            // Refresh-on-view requests ask for FORCE_REFRESH; others pass null as the cache
            // control.
            Call<ScheduleConfig> call = eventService.getScheduleForOrg(mOrgId, eventParams, mRefreshOnView ? CacheControl.FORCE_REFRESH : null);
            return Optional.ofNullable(call);
        }


        return Optional.empty();
    }

    @Override
    public void onRefreshError() {
        super.onRefreshError();
        // Clearing the skip after an error lets the next refresh actually load instead of staying
        // suppressed.
        mSkipNextLoad = false;
    }

    /**
     * First-page filters, using the same keys as the fragment arguments. There is no limit or
     * startId, so the server picks the first window and its ordinality.
     */
    protected HashMap<String, String> generateFirstPageQueryParams() {
        HashMap<String, String> eventParams = new HashMap<>();

        // Build eventParams
        if (mConfId != null) {
            eventParams.put(NewScheduleActivity.CONF_ID_KEY, mConfId);
        }
        if (mDivisId != null) {
            eventParams.put(NewScheduleActivity.DIVISION_ID_KEY, mDivisId);
        }
        if (mLeageId != null) {
            eventParams.put(NewScheduleActivity.LEAGUE_ID_KEY, mLeageId);
        }
        if (mGender != null) {
            eventParams.put(NewScheduleActivity.GENDER_KEY, mGender);
        }
        if (mTeamLevel != null) {
            eventParams.put(NewScheduleActivity.TEAM_LEVEL_KEY, mTeamLevel);
        }
        if (mFeaturedMode != null) {
            eventParams.put(NewScheduleActivity.FEATURED_MODE_KEY, mFeaturedMode);
        }
        return eventParams;
    }

    @Override
    protected void refreshOnVisible(boolean visible) {
        // Reloads only for refresh-on-view screens that become visible while resumed.
        if (isResumed() && visible && mRefreshOnView) {
            onRefreshInternal();
        }
    }

    @Override
    protected NewEventScheduleAdapter generateAdapter(ScheduleConfig data) {
        // Captures paging state from the first page, before any scroll page exists.
        mOrdinality = data.ordinality;
        // The link is stored and tested in one step; the menu is enabled only when the link is
        // non-null.
        if ((mCalendarLink = data.link) != null) {
            setHasOptionsMenu(true);
        }

        mPagingDirection = data.pagingDirection;
        // An empty first page leaves both cursors unset.
        if (!data.events.isEmpty()) {
            mFirstId = data.events.get(0).id;
            mLastId = data.events.get(data.events.size() - 1).id;
        }

        mOrdinality = data.ordinality;
        return new NewEventScheduleAdapter(data.events);
    }

    @Override
    public int getErrorMessage() {
        return R.string.events_schedule_error_body;
    }

    @Override
    public int getErrorIcon() {
        return R.drawable.no_events_white;
    }

    @Override
    protected void onComplete() {
        // Zero means no jump. The adapter turns the data index into a list position that accounts
        // for header rows, and resetting to 0 keeps later completions from jumping again.
        if (mOrdinality > 0) {
            getRecyclerView().scrollToPosition(
                    getAdapter().translateDataIndexToNearestHeader(mOrdinality));

            mOrdinality = 0;
        }
        super.onComplete();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Runs only after setHasOptionsMenu(true), which happens only when a calendar link
        // arrived.
        inflater.inflate(R.menu.new_event_share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A valid navigation link opens through an intent; an APP_DRIVEN link exports in the app.
        // Any other case consumes the tap and does nothing.
        if (item.getItemId() == R.id.action_add_calendar) {
            if (ViewDescriptorUtils.isValidNavigation(mCalendarLink)) {
                startActivity(ElrenoNavigator.generateIntent(getActivity(), mCalendarLink));
            } else if (mCalendarLink.navigationType == NavigationType.APP_DRIVEN) {
                onMenuInsertEventsToCalendar();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onMenuInsertEventsToCalendar() {
        // If permission is missing, it requests it and stops here. calendarPermissionAdded
        // re-enters this flow afterwards.
        if (!PermissionsUtil.checkCalendarPermissionsAndShowError(getActivity(), false)) {
            PermissionsUtil.showCalendarPermissionsRequest(getActivity());
            return;
        }

        // Copying keeps the removal of past events from changing the adapter's own list.
        List<BaseScheduleEntryDescriptor> upcomingEvent = new ArrayList<>(getAdapter().getData());

        // remove past events so that we don't add them to users calendar
        for (Iterator<BaseScheduleEntryDescriptor> iterator = upcomingEvent.iterator(); iterator.hasNext(); ) {
            BaseScheduleEntryDescriptor event = iterator.next();
            // Anything whose start is earlier than now is dropped, including an event that began
            // ten minutes ago and is still running.
            if (event.date.startDate.before(new Date())) {
                iterator.remove();
            }
        }

        // The calendar query runs asynchronously, and its name-to-id map is passed into the
        // chooser dialog.
        CalendarAsyncQueryHandler.queryEditableCalendars(getActivity(), calendarNameToId -> showCalanderSelectDialog(getContext(), upcomingEvent, calendarNameToId));
    }

    public void showCalanderSelectDialog(final Context context, final List<BaseScheduleEntryDescriptor> upcomingEvents, final Map<String, Long> nameToIdMap) {
        // A null map means no editable calendar was found, so an error is shown instead of a
        // dialog.
        if (nameToIdMap == null) {
            ElrenoLogger.showPrettyError(context, R.string.no_calendars_avalible);
        } else {
            // Names are sorted case-insensitively, and this same list feeds the dialog items. That
            // keeps the clicked index matched to the right calendar.
            final List<String> calendarNames = nameToIdMap.keySet()
                    .stream()
                    .sorted((s1, s2) -> ElrenoComparators.compareStringIgnoreCase(s1, s2))
                    .collect(Collectors.toList());

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(R.string.event_add_upcoming_to_calendar_message);
            dialogBuilder.setItems(calendarNames.toArray(new String[calendarNames.size()]), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Logs the add-to-calendar analytics event before writing the events.
                    FirebaseAnalyticsManager.getInstance(NewEventScheduleFragment.this.getContext()).sendGAEvent(NewEventScheduleFragment.this.getContext(), R.string.ga_add_to_calendar, ElrenoGACategory.EVENT, 0);
                    // which indexes the sorted names; the name then maps back to its calendar id.
                    CalendarAsyncQueryHandler.addUpcomingScheduleToCalendar(context, upcomingEvents, nameToIdMap.get(calendarNames.get(which)));
                }
            });
            dialogBuilder.setNegativeButton(R.string.dialog_action_cancel, null);
            Dialog dialog = dialogBuilder.create();
            // Taps outside the dialog do not close it, so the user must pick a calendar or cancel.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Entry point after calendar permission is granted. It exports now if events are loaded,
     * otherwise it sets the flag that addDataToAdapter consumes.
     */
    public void calendarPermissionAdded() {
        List<BaseScheduleEntryDescriptor> upcomingEvent = getAdapter().getData();
        if (upcomingEvent != null && !upcomingEvent.isEmpty()) {
            onMenuInsertEventsToCalendar();
        } else {
            mPendingEventsDialog = true;
        }
    }

    /**
     * The direction is captured so the callback knows whether to prepend or append, and which
     * cursor to move.
     */
    private Callback<ScheduleConfig> generatePageCallback(PagingDirection direction) {
        return new ElrenoRetrofitErrorCallback<ScheduleConfig>(getActivity()) {
            @Override
            protected void onSuccess(Call<ScheduleConfig> call, Response<ScheduleConfig> response) {
                ScheduleConfig scheduleConfig = response.body();
                // A null body takes the failure path, which clears the loading state and shows an
                // error with a null throwable.
                if (scheduleConfig == null) {
                    onFailure(call, null);
                    return;
                }
                List<BaseScheduleEntryDescriptor> moreEvents = scheduleConfig.events;
                mLoadingPage = false;
                // PagingDirection.combine decides how this page's reported directions merge with
                // the known ones.
                mPagingDirection = PagingDirection.combine(scheduleConfig.pagingDirection, mPagingDirection);
                // Hides the loading row; mLoadingPage is already false, so scrolling can start
                // another request.
                getAdapter().setLoadingPage(PagingDirection.NONE);

                //todo: maybe a safety check that we received atleast one event?
                //filter out any duplicates, most likely overlap
                moreEvents.removeAll(getAdapter().getData());

                // removeAll above drops new entries equal to loaded ones under the descriptor's
                // equals. When everything overlapped, the list and cursors stay as they were.
                if (moreEvents.isEmpty()) { //if it no more events, our new list copies of current
                    return;
                }

                //add new events to old list
                List<BaseScheduleEntryDescriptor> newEvents = new ArrayList<>(getAdapter().getData());

                // TOP prepends the page and BOTTOM appends it. Any other direction leaves the
                // merged list as it was.
                if (direction == PagingDirection.TOP) {
                    newEvents.addAll(0, moreEvents);
                } else if (direction == PagingDirection.BOTTOM) {
                    newEvents.addAll(moreEvents);
                }

                //sort back and flatten
                final List<Pair<Date, BaseScheduleEntryDescriptor>> newList = getAdapter().sortAndFlattenEventsList(newEvents);

                // The old side is the adapter's wrapped header-and-event list, read before addAll
                // changes the adapter. The new side is the merged list, sorted and flattened. The
                // true argument enables move detection.
                final DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ScheduleDiffCallback(getAdapter().getCurrentWrappedList(), newList), true);


                if (direction == PagingDirection.TOP) {
                    // The adapter takes the page in the same direction, and then the diff tells
                    // the RecyclerView exactly which rows changed.
                    getAdapter().addAll(0, moreEvents);
                } else if (direction == PagingDirection.BOTTOM) {
                    getAdapter().addAll(moreEvents);
                }
                diff.dispatchUpdatesTo(getAdapter());

                if (direction == PagingDirection.TOP) {
                    // Cursors move to the new edge. After a bottom page of 15 new events, mLastId
                    // becomes the 15th event's id.
                    mFirstId = moreEvents.get(0).id;
                } else if (direction == PagingDirection.BOTTOM) {
                    mLastId = moreEvents.get(moreEvents.size() - 1).id;
                }
            }

            @Override
            public void onFailure(Call<ScheduleConfig> call, Throwable t) {
                // Clears the loading state so the next scroll can retry. The error is shown only
                // while an activity is attached.
                mLoadingPage = false;
                getAdapter().setLoadingPage(PagingDirection.NONE);

                if (getActivity() != null) {
                    ElrenoLogger.showGenericError(getActivity(), t);
                }
            }
        };
    }

    /**
     * Suppresses the refresh that follows while an adapter exists.
     */
    public void skipNextReload() {
        mSkipNextLoad = true;
    }

    /**
     * Does nothing when the adapter has not been created yet.
     */
    public void updateFavoritedForEvent(String eventUUID, boolean newFavorited) {
        getOptionalAdapter().ifPresent(adapter -> adapter.updateFavoritedForEvent(eventUUID, newFavorited));
    }

    /**
     * Diffs flattened lists of pairs: a pair with a null second is a date header, and any other
     * pair is an event under its date.
     */
    private static class ScheduleDiffCallback extends DiffUtil.Callback {

        private final List<Pair<Date, BaseScheduleEntryDescriptor>> mOldList;
        private final List<Pair<Date, BaseScheduleEntryDescriptor>> mNewList;

        public ScheduleDiffCallback(List<Pair<Date, BaseScheduleEntryDescriptor>> oldList, List<Pair<Date, BaseScheduleEntryDescriptor>> newList) {
            this.mOldList = oldList;
            this.mNewList = newList;
        }


        @Override
        public int getOldListSize() {
            return mOldList.size();
        }

        @Override
        public int getNewListSize() {
            return mNewList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            final Pair<Date, BaseScheduleEntryDescriptor> oldItem = mOldList.get(oldItemPosition);
            final Pair<Date, BaseScheduleEntryDescriptor> newItem = mNewList.get(newItemPosition);

            // Identity is the item's id string, so an event stays the same item even if its fields
            // change.
            final String oldId = getItemId(oldItem);
            final String newId = getItemId(newItem);

            return oldId.equals(newId);
        }

        private String getItemId(Pair<Date, BaseScheduleEntryDescriptor> item) {
            String id;
            if (item.second == null) { //date is the only thing we have
                // A header is identified by its date in milliseconds; a header whose getTime is
                // 1000 gets id "1000".
                id = String.valueOf(item.first.getTime());
            } else {
                // Events are identified by UUID, so the same event in both lists counts as the
                // same row.
                id = String.valueOf(item.second.getUUID());
            }

            return id;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Pair.equals compares both the date and the descriptor, so any change in either
            // causes a rebind.
            return mOldList.get(oldItemPosition).equals(mNewList.get(newItemPosition));
        }
    }

    private class ScheduleRecyclerScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The cast requires a LinearLayoutManager for the first and last visible positions.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            // Scrolling up loads TOP from mFirstId when the first fully visible position is below
            // 10, no page is loading, and up is allowed. Scrolling down loads BOTTOM from mLastId
            // under matching rules; with 40 items, that starts once the last fully visible
            // position exceeds 30.
            if (dy < 0 //attempting to scroll up
                    && layoutManager.findFirstCompletelyVisibleItemPosition() < VIEW_LOAD_BUFFER
                    && !mLoadingPage //we aren't currently load a page
                    && mPagingDirection.canScrollUp()) { //we were told we can scroll up

                loadNextPage(PagingDirection.TOP, mFirstId); //get the page

            } else if (dy > 0 //attempting to scroll down
                    && layoutManager.findLastCompletelyVisibleItemPosition()
                    > getAdapter().getItemCount() - VIEW_LOAD_BUFFER // within range of bottom
                    && !mLoadingPage //not currently loading a page
                    && mPagingDirection.canScrollDown()) { //we were told we can scroll down

                loadNextPage(PagingDirection.BOTTOM, mLastId); //get the page
            }
        }

        /**
         * Marks the load and shows the loading row before the async request. Pages always ask for
         * FORCE_REFRESH, and generatePageCallback handles the reply.
         */
        private void loadNextPage(PagingDirection direction, String startEventKey) {
            mLoadingPage = true;
            getAdapter().setLoadingPage(direction);

            if (getContext() != null) {
                RetrofitFan360ServiceProvider.getRetrofitServiceForClass(getContext(), RetrofitEventService.class)
                        .getScheduleForOrg(
                                mOrgId,
                                generatePageQueryParameters(direction, startEventKey),
                                CacheControl.FORCE_REFRESH
                        ).enqueue(generatePageCallback(direction));
            }
        }

    }

    /**
     * Page query: limit 15, the cursor id as startId and the direction's toString as
     * pageDirection, plus the same non-null filters as the first page.
     */
    protected HashMap<String, String> generatePageQueryParameters(PagingDirection direction, String startEventKey) {
        HashMap<String, String> eventParams = new HashMap<>();

        // Build eventParams
        eventParams.put("limit", String.valueOf(PAGE_SIZE));
        eventParams.put("startId", startEventKey);
        eventParams.put("pageDirection", direction.toString());


        if (mConfId != null) {
            eventParams.put(NewScheduleActivity.CONF_ID_KEY, mConfId);
        }
        if (mDivisId != null) {
            eventParams.put(NewScheduleActivity.DIVISION_ID_KEY, mDivisId);
        }
        if (mLeageId != null) {
            eventParams.put(NewScheduleActivity.LEAGUE_ID_KEY, mLeageId);
        }
        if (mGender != null) {
            eventParams.put(NewScheduleActivity.GENDER_KEY, mGender);
        }
        if (mTeamLevel != null) {
            eventParams.put(NewScheduleActivity.TEAM_LEVEL_KEY, mTeamLevel);
        }
        if (mFeaturedMode != null) {
            eventParams.put(NewScheduleActivity.FEATURED_MODE_KEY, mFeaturedMode);
        }

        return eventParams;
    }

}
