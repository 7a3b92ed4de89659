/*
 * Builds a TicketRequest from a form with two radio options and an event spinner. The ids set by
 * newInstance decide which options are visible and which one starts checked; when both ids are
 * present, the single-event option is checked first. When there is an event id, the event is
 * fetched once the activity exists and becomes the only item of the spinner. getTicketRequest then
 * reads the checked option and the spinner's selection.
 */
package elreno.module.dimension.ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.TicketRequest;
import com.melrera.elreno.fan360.events.Event;

import java.util.Collections;

import elreno.ElrenoConfig;
import elreno.module.BaseModuleFragment;
import elreno.module.main.ElrenoLogger;
import elreno.service.retrofit.RetrofitEventService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

/**
 * Form of a ticket request: tickets to the given event or to the given season, whichever of the
 * two ids was passed (the user picks when both were). The event is loaded to show its name and
 * date.
 */
public class TicketRequestFragment extends BaseModuleFragment {

    private static final String SEASON_ID = "seasonId";
    private static final String EVENT_ID = "eventId";

    /**
     * Either id may be null, and a null id hides its option.
     */
    private String mSeasonId;
    private String mEventId;

    private RadioButton mSingleOption;
    private RadioButton mSeasonOption;
    private Spinner mEventSpinner;

    public static TicketRequestFragment newInstance(String seasonId, String eventId) {
        TicketRequestFragment fragment = new TicketRequestFragment();
        Bundle args = new Bundle();
        args.putString(SEASON_ID, seasonId);
        args.putString(EVENT_ID, eventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);
        if (arguments != null) {
            mSeasonId = arguments.getString(SEASON_ID);
            mEventId = arguments.getString(EVENT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ticket_request_fragment, container, false);
        RadioGroup requestType = view.findViewById(R.id.ticketRequestType);
        mSingleOption = view.findViewById(R.id.ticketRequestSingle);
        mSeasonOption = view.findViewById(R.id.ticketRequestSeason);
        mEventSpinner = view.findViewById(R.id.ticketRequestEvent);

        // The spinner is shown only with an event id, because only loadEvent fills it.
        mSingleOption.setVisibility(mEventId != null ? View.VISIBLE : View.GONE);
        mSeasonOption.setVisibility(mSeasonId != null ? View.VISIBLE : View.GONE);
        mEventSpinner.setVisibility(mEventId != null ? View.VISIBLE : View.GONE);

        // The event spinner only counts for a single-event request.
        requestType.setOnCheckedChangeListener((group, checkedId) -> mEventSpinner.setEnabled(checkedId == R.id.ticketRequestSingle));
        // The listener is set before these calls so that the first check also sets the spinner's
        // enabled state: enabled with an event id, disabled when only the season is checked.
        if (mEventId != null) {
            mSingleOption.setChecked(true);
        } else if (mSeasonId != null) {
            mSeasonOption.setChecked(true);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A season-only form has nothing to fetch.
        if (mEventId != null) {
            loadEvent();
        }
    }

    private void loadEvent() {
        showProgress();
        RetrofitEventService eventService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(getContext(), RetrofitEventService.class);
        eventService.getEventInfo(ElrenoConfig.organizationMnemonic(), mEventId)
                .enqueue(ElrenoCallback.of(Event.class)
                        .onComplete(call -> hideProgress())
                        .onSuccess((call, response) -> showEvent(response.body()))
                        .onFailure((call, t) -> {
                            // The error is shown only while isValid holds, and showEvent checks
                            // isValid too before it touches the spinner.
                            if (isValid()) {
                                ElrenoLogger.showGenericError(getContext(), t);
                            }
                        }));
    }

    private void showEvent(Event event) {
        if (event == null || !isValid()) {
            return;
        }
        // With a single item, the spinner's selection is this event. Until this adapter is set,
        // getSelectedItem returns null.
        mEventSpinner.setAdapter(new TicketRequestAdapter(getContext(), R.layout.ticket_request_event, Collections.singletonList(event)));
    }

    /**
     * The request for the chosen option, or null while there is nothing to send: no option, or a
     * single-event request whose event has not loaded yet.
     */
    public TicketRequest getTicketRequest() {
        // This is null until onCreateView has looked up the views, so there is no form to read
        // yet.
        if (mSingleOption == null) {
            return null;
        }
        TicketRequest ticketRequest = new TicketRequest();
        if (mSingleOption.isChecked()) {
            // This is null until showEvent has run, so it stays null if the event failed to load.
            Event event = (Event) mEventSpinner.getSelectedItem();
            if (event == null) {
                return null;
            }
            // The id comes from the loaded event, not from mEventId.
            ticketRequest.eventId = event.id;
        } else if (mSeasonOption.isChecked()) {
            // A season request carries the season id from the arguments.
            ticketRequest.eventGroupId = mSeasonId;
        } else {
            // No option is checked, which happens when both ids were null.
            return null;
        }
        return ticketRequest;
    }
}
