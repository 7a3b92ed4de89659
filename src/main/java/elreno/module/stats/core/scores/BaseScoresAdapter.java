/*
 * Turns three optional event lists (current, future, completed) and a week into the rows of one
 * scrolling list. getCount, getItem and getItemViewType each work out the same row layout from
 * whichever lists are non-empty. Position 0 is a main header, followed by current rows, future
 * rows, then a completed header and completed rows; that header appears only when completed rows
 * follow other rows. getView maps each view type back to a row view and reuses a recycled view
 * when its class fits. Subclasses supply the view for current rows, which getView also uses for
 * completed rows.
 */
package elreno.module.stats.core.scores;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrera.fan360.StatEvent;
import com.melrera.fan360.stats.Week;
import com.melrera.elreno.core.R;

import java.util.List;

import elreno.module.stats.core.scores.views.FutureEventScoreView;
import elreno.module.stats.core.scores.views.ScoresHeaderView;

public abstract class BaseScoresAdapter extends BaseAdapter {

    private Context mContext;
    private final String mClientId;
    /**
     * Each event list may be null; the has… checks treat null and empty alike, so an empty list
     * adds neither rows nor a header.
     */
    private List<? extends StatEvent> mCurrentEvents;
    private List<? extends StatEvent> mFutureEvents;
    private List<? extends StatEvent> mCompletedEvents;

    /**
     * Used only by the main header, which receives it with its title.
     */
    private Week mCurrentWeek;

    public BaseScoresAdapter(Context context, String clientId) {
        this.mContext = context;
        this.mClientId = clientId;
    }

    public String getClientId() {
        return mClientId;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Each setter only stores the reference; nothing here asks the list to redraw, and the row
     * layout is worked out again from the stored lists on the next getCount or getView call.
     */
    public void setCompletedEvents(List<? extends StatEvent> completedEvents) {
        this.mCompletedEvents = completedEvents;
    }

    public void setCurrentEvents(List<? extends StatEvent> currentEvents) {
        this.mCurrentEvents = currentEvents;
    }

    public void setFutureEvents(List<? extends StatEvent> futureEvents) {
        this.mFutureEvents = futureEvents;
    }

    public void setWeek(Week week) {
        this.mCurrentWeek = week;
    }

    /**
     * Draws current-event rows and, through getView, every completed-event row; position is the
     * full list position, so getItem(position) gives the event for the row.
     */
    public abstract View getCurrentEventsView(int position, View convertView);

    /**
     * A view type alone does not fix the row: type 2 is a future row when both current and future
     * lists exist but the completed header otherwise, and type 3 is the header only with all three
     * lists, so each case checks again which lists are present, matching the branches of
     * getItemViewType.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        switch (getItemViewType(position)) {
            case 0:
                view = getMainHeaderView(convertView);
                break;
            case 1:
                // With type 1 and no current events, the row is a future event if future events
                // exist; otherwise only completed events exist, and getCurrentEventsView draws
                // them too.
                if (hasCurrentEvents()) {
                    view = getCurrentEventsView(position, convertView);
                } else if (hasFutureEvents()) {
                    view = getFutureEventsView(position, convertView);
                } else {
                    view = getCurrentEventsView(position, convertView);
                }
                break;
            case 2:
                if (hasCurrentEvents() && hasFutureEvents()) {
                    view = getFutureEventsView(position, convertView);
                } else {
                    view = getCompletedSecondaryHeaderView(convertView);
                }
                break;
            case 3:
                if (hasCurrentEvents() && hasFutureEvents()) {
                    view = getCompletedSecondaryHeaderView(convertView);
                } else {
                    // Here type 3 is a completed row that follows a single current or future
                    // block.
                    view = getCurrentEventsView(position, convertView);
                }
                break;
            case 4:
                view = getCurrentEventsView(position, convertView);
                break;
            // getItemViewType returns only 0 to 4, so this branch is not reached for positions
            // below getCount.
            default:
                view = null;
                break;
        }

        return view;
    }

    /**
     * All the layout arithmetic below rests on these three checks; a list that is set but empty
     * adds no rows and no header.
     */
    private boolean hasCurrentEvents() {
        return (mCurrentEvents != null && !mCurrentEvents.isEmpty());
    }

    private boolean hasFutureEvents() {
        return (mFutureEvents != null && !mFutureEvents.isEmpty());
    }

    private boolean hasCompletedEvents() {
        return (mCompletedEvents != null && !mCompletedEvents.isEmpty());
    }

    /**
     * convertView is reused only if it is already a ScoresHeaderView, because the same type number
     * can mean a future row or a header depending on which lists are present.
     */
    private View getCompletedSecondaryHeaderView(View convertView) {

        ScoresHeaderView headerView = null;
        if (convertView != null && convertView instanceof ScoresHeaderView) {
            headerView = (ScoresHeaderView)convertView;
        } else {
            headerView = new ScoresHeaderView(mContext);
        }

        // Uses the one-argument update, so the week is passed only to the main header.
        headerView.update(mContext.getResources().getString(R.string.completed_text));

        return headerView;
    }

    /**
     * Fills the row from getItem(position) and the client id given to the constructor.
     */
    public View getFutureEventsView(int position, View convertView) {
        FutureEventScoreView eventView = null;

        if (convertView != null && convertView instanceof FutureEventScoreView) {
            eventView = (FutureEventScoreView)convertView;
        } else {
            eventView = new FutureEventScoreView(mContext);
        }

        eventView.update(getItem(position), this.getClientId());

        return eventView;
    }

    private View getMainHeaderView(View convertView) {
        ScoresHeaderView headerView = null;
        if (convertView != null && convertView instanceof ScoresHeaderView) {
            headerView = (ScoresHeaderView)convertView;
        } else {
            headerView = new ScoresHeaderView(mContext);
        }

        // With only completed events the main header carries the completed title and acts as that
        // section's header; otherwise it carries the around-the-league title.
        if (!hasCurrentEvents() && !hasFutureEvents()) {
            headerView.update(mContext.getResources().getString(R.string.completed_text), mCurrentWeek);
        } else {
            headerView.update(mContext.getResources().getString(R.string.around_the_league_text), mCurrentWeek);
        }

        return headerView;
    }

    @Override
    public int getCount() {
        // Two headers plus all rows; for example 3 current, 2 future and 4 completed give 2 + 3 +
        // 2 + 4 = 11.
        if (hasCompletedEvents() && (hasCurrentEvents() || hasFutureEvents())) {
            int count = 2;

            if (hasCurrentEvents()) {
                count += mCurrentEvents.size();
            }

            if (hasFutureEvents()) {
                count += mFutureEvents.size();
            }

            count += mCompletedEvents.size();
            return count;
        } else if (hasCompletedEvents()) {
            // Only completed events: one main header plus the rows, so 4 completed give 5.
            return mCompletedEvents.size() + 1;
        } else if (hasCurrentEvents() || hasFutureEvents()) {
            // No completed header in this layout, so only the main header is added.
            int count = 1;

            if (hasCurrentEvents()) {
                count += mCurrentEvents.size();
            }

            if (hasFutureEvents()) {
                count += mFutureEvents.size();
            }

            return count;
        } else {
            // With no events at all the list is empty, and not even the main header is shown.
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // A list reads this once, when the adapter is set, so it must cover the highest type that
        // getItemViewType can return for any later data: 5, for types 0–4 with all three lists.
        return 5;
    }

    /**
     * Returns null for the main header and for the completed header, so callers cannot expect an
     * event at every position; the index arithmetic mirrors getItemViewType.
     */
    @Override
    public StatEvent getItem(int position) {
        if (position == 0) {
            return null;
        }

        StatEvent item = null;

        if (hasCompletedEvents() && (hasCurrentEvents() || hasFutureEvents())) {
            //we have them all
            if (hasCurrentEvents() && hasFutureEvents()) {
                //we have data bigger than the current games
                if (position <= mCurrentEvents.size()) {
                    item = mCurrentEvents.get(position - 1);
                    //we have data bigger than the current + future games
                } else if (position <= (mCurrentEvents.size() + mFutureEvents.size())) {
                    item = mFutureEvents.get(position - 1 - mCurrentEvents.size());
                    //we are the completed header
                } else if (position == (mCurrentEvents.size() + mFutureEvents.size() + 1)) {
                    item = null;
                    //we have data bigger than the previous and completed header
                } else {
                    // With 3 current, 2 future and 4 completed, position 6 is the header, position
                    // 7 maps to completed index 7 - 2 - 5 = 0 and position 10 to index 3.
                    item = mCompletedEvents.get(position - 2 - mCurrentEvents.size() - mFutureEvents.size());
                }
            } else {
                List<? extends StatEvent> eventSet = null;

                if (hasCurrentEvents()) {
                    eventSet = mCurrentEvents;
                } else if (hasFutureEvents()) {
                    eventSet = mFutureEvents;
                }

                if (eventSet != null) {
                    if (position <= eventSet.size()) {
                        item = eventSet.get(position - 1);
                    } else if (position == (eventSet.size() + 1)) {
                        item = null;
                    } else {
                        // With 2 future and 3 completed, position 3 is the header and position 4
                        // gives completed index 4 - 2 - 2 = 0.
                        item = mCompletedEvents.get(position - 2 - eventSet.size());
                    }
                }
            }
        } else if (hasCompletedEvents()) {
            // Only the main header precedes completed rows here, so the offset is 1.
            item = mCompletedEvents.get(position - 1);
        } else if (hasCurrentEvents() || hasFutureEvents()) {
            if (hasCurrentEvents() && hasFutureEvents()) {
                if (position <= mCurrentEvents.size()) {
                    item = mCurrentEvents.get(position - 1);
                } else {
                    item = mFutureEvents.get(position - 1 - mCurrentEvents.size());
                }
            } else if (hasCurrentEvents()) {
                item = mCurrentEvents.get(position - 1);
            } else if (hasFutureEvents()) {
                item = mFutureEvents.get(position - 1);
            }
        }

        return item;
    }

    /**
     * The position doubles as the id, so ids belong to rows rather than events and shift when the
     * lists change.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Type numbers depend on which lists are present: with all three, 1 current, 2 future, 3
     * completed header, 4 completed; with completed and one other list, 1 that list, 2 completed
     * header, 3 completed; with current and future only, 1 and 2; otherwise 1 for every event row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (hasCompletedEvents() && (hasCurrentEvents() || hasFutureEvents())) {
            //we have them all
            if (hasCurrentEvents() && hasFutureEvents()) {
                //we have data bigger than the current games
                if (position <= mCurrentEvents.size()) {
                    return 1;
                    //we have data bigger than the current + future games
                } else if (position <= (mCurrentEvents.size() + mFutureEvents.size())) {
                    return 2;
                    //we are the completed header
                } else if (position == (mCurrentEvents.size() + mFutureEvents.size() + 1)) {
                    return 3;
                    //we have data bigger than the previous and completed header
                } else {
                    return 4;
                }
            } else {
                List<? extends StatEvent> eventSet = null;

                if (hasCurrentEvents()) {
                    eventSet = mCurrentEvents;
                } else if (hasFutureEvents()) {
                    eventSet = mFutureEvents;
                }

                if (eventSet != null) {
                    if (position <= eventSet.size()) {
                        return 1;
                    } else if (position == (eventSet.size() + 1)) {
                        return 2;
                    } else {
                        return 3;
                    }
                }
            }
        } else if (hasCompletedEvents()) {
            return 1;
        } else if (hasCurrentEvents() || hasFutureEvents()) {
            if (hasCurrentEvents() && hasFutureEvents()) {
                if (position <= mCurrentEvents.size()) {
                    return 1;
                } else {
                    return 2;
                }
            } else {
                return 1;
            }
        }

        // Reached when every list is absent, where getCount is 0 and the list asks for no
        // positions.
        return 0;
    }
}
