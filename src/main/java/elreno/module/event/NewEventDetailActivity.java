/*
 * Shows the detail screen for one event. The event id comes from saved state or from an
 * authenticated deep link, and it is handed to the fragment that fetches the event's descriptor.
 * Each successful response stores the hero card and navigation link, and those two values decide
 * which toolbar items appear. Favoriting calls the favorite service and writes the new state into
 * the result intent. Adding to a calendar either follows the link or queries editable calendars
 * and shows a picker. From onPostCreate onward the caller receives RESULT_OK with "skipNextLoad",
 * and the hero card is parcelled on save so it survives recreation.
 */
package elreno.module.event;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.ViewDescriptorConfig;
import com.melrera.elreno.fan360.config.viewDescriptor.EventDateWrapper;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigationType;
import com.melrera.elreno.fan360.config.viewDescriptor.StatEventCardDescriptor;
import com.melrera.elreno.fan360.events.EventCalendarImpl;
import com.melrera.elreno.fan360.events.EventFavorite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.ElrenoConfig;
import elreno.domain.ElrenoGACategory;
import elreno.manager.AuthenticationManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.main.ElrenoLogger;
import elreno.service.retrofit.RetrofitEventFavoriteService;
import elreno.service.retrofit.callback.ElrenoEmptyRetrofitCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.NewEventUtil;
import elreno.util.PermissionsUtil;
import elreno.util.ElrenoComparators;
import elreno.util.ElrenoNavigator;
import elreno.util.ViewDescriptorUtils;

/**
 * Implements Callback so that responses for the event descriptor arrive here and are passed to the
 * base class before this screen reads them.
 */
public class NewEventDetailActivity extends DescriptorRecyclerActivity<ViewDescriptorConfig> implements Callback<ViewDescriptorConfig> {

    /**
     * This one key is used for the saved-state entry, the deep-link query parameter, the fragment
     * argument and the result-intent extra.
     */
    public static final String EVENT_ID = "eventId";
    /**
     * Bundle key under which onSaveInstanceState parcels the hero card.
     */
    private static final String EVENT_DATA_KEY = "yar this be data";
    /**
     * Hero card from the latest response or from restored state. It stays null until one of those
     * arrives, and while it is null the favorite and calendar items stay hidden.
     */
    private StatEventCardDescriptor mStatEventCardDescriptor;
    /**
     * Navigation link from the latest response that carried one. A later response without a link
     * keeps the earlier value.
     */
    private NavigableDescriptor mLink;
    /**
     * A single intent is reused so extras accumulate: "skipNextLoad" from onPostCreate, then the
     * favorite flag and event id after each toggle.
     */
    private Intent mResultIntent = new Intent();
    private String mEventId;
    /**
     * Created lazily on the first favorite tap and reused after that.
     */
    private RetrofitEventFavoriteService mEventFavoritesService;

    @Override
    public String getGAScreenName() {
        return getString(R.string.ga_screen_event_detail);
    }

    @Override
    public void parseExtras(Bundle savedInstanceState) {
        // A saved-state id takes priority so a recreated activity keeps its event. Otherwise the
        // id is read only from a URI that starts with the authenticated deep-link scheme; for
        // example "...?eventId=123" gives "123". Any other launch leaves mEventId null.
        super.parseExtras(savedInstanceState);

        //noinspection ConstantConditions
        if (savedInstanceState != null && savedInstanceState.containsKey(EVENT_ID)) {
            mEventId = savedInstanceState.getString(EVENT_ID);
        } else {
            Uri intentData = getIntent().getData();
            if (intentData != null && intentData.toString().startsWith(
                    ElrenoConfig.getAuthenticatedDeepLinkScheme())) {
                mEventId = intentData.getQueryParameter(EVENT_ID);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Add top spacing on recycler to reveal transparent toolbar
        withTransparentToolbar(findViewById(R.id.fragmentContainer), true);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mResultIntent.putExtra("skipNextLoad", true);
        setResult(RESULT_OK, mResultIntent);
    }

    @Override
    protected ViewDescriptorRecyclerFragment createFragment() {
        // The fragment gets whatever mEventId holds at this moment, so parseExtras must already
        // have set it.
        return NewEventDetailFragment.newInstance(mEventId);
    }

    // Callback

    @Override
    public void onResponse(Call<ViewDescriptorConfig> call, Response<ViewDescriptorConfig> response) {
        // Responses that arrive after the activity starts finishing are dropped before the base
        // class or the menu is touched.
        if (isFinishing()) { return; }
        super.onResponse(call, response);

        if (response.isSuccessful()) {
            ViewDescriptorConfig descriptor = response.body();

            if (descriptor == null) { return; }

            if (descriptor.link != null) {
                mLink = descriptor.link;
            }

            // Starts as true, so a response with no hero still invalidates the menu; a newly
            // arrived link can reveal the calendar item.
            boolean needToUpdateMenu = true;
            if (descriptor.heroDescriptor != null) {
                // The menu is rebuilt when there was no previous card or date, or when the date
                // changed. For example, an equal date on a card that is not favoriteable skips the
                // invalidation.
                needToUpdateMenu =
                    mStatEventCardDescriptor == null || mStatEventCardDescriptor.date == null
                            || !mStatEventCardDescriptor.date.equals(descriptor.heroDescriptor.date);
                // The cast requires the hero to be a StatEventCardDescriptor; any other subtype
                // throws ClassCastException here.
                mStatEventCardDescriptor = (StatEventCardDescriptor) descriptor.heroDescriptor;

                if (!needToUpdateMenu && mStatEventCardDescriptor.favoriteable) {
                    // Examine previous vs the current required menu items - we may now need to show
                    // the favoriting option
                    needToUpdateMenu = true;
                }
            }

            if (needToUpdateMenu) {
                invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onFailure(Call<ViewDescriptorConfig> call, Throwable t) {
        // no-op
    }

    // Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menus are inflated every time, and onPrepareOptionsMenu then decides which items
        // are visible.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.new_event_share, menu);
        inflater.inflate(R.menu.action_favorite, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean canFavorite = mStatEventCardDescriptor != null && mStatEventCardDescriptor.favoriteable;
        menu.findItem(R.id.action_favorite).setVisible(canFavorite);
        if (canFavorite && mStatEventCardDescriptor != null) {
            // Only the solid icon is applied here; every other case keeps the icon from the
            // inflated menu resource.
            if (mStatEventCardDescriptor.favorited) {
                menu.findItem(R.id.action_favorite).setIcon(R.drawable.ic_android_icon_solid);
            }
        }

        EventDateWrapper date = mStatEventCardDescriptor != null ? mStatEventCardDescriptor.date : null;
        // The calendar item is shown only when there is a link and a date whose start is neither
        // current nor past.
        boolean showCalendarAdd = mLink != null && date != null &&
                !NewEventUtil.isCurrentOrPastEvent(date.startDateTime);
        menu.findItem(R.id.action_add_calendar).setVisible(showCalendarAdd);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_calendar) {
            // A valid navigation link opens through the navigator. An APP_DRIVEN link queries
            // editable calendars and then shows the picker. Any other link type does nothing, but
            // the click is still consumed while a link exists.
            if (mLink != null) {
                if (ViewDescriptorUtils.isValidNavigation(mLink)) {
                    startActivity(ElrenoNavigator.generateIntent(this, mLink));
                } else if (NavigationType.APP_DRIVEN.equals(mLink.navigationType)) {
                    CalendarAsyncQueryHandler.queryEditableCalendars(this
                            , (calendarNameToIdMap)-> showCalenderSelectDialog(new EventCalendarImpl(
                                    NewEventDetailActivity.this, mStatEventCardDescriptor)
                                    , calendarNameToIdMap));
                }
                return true;
            }
        }

        if (item.getItemId() == R.id.action_favorite &&
                mStatEventCardDescriptor != null) {
            if (mEventFavoritesService == null) {
                mEventFavoritesService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitEventFavoriteService.class);
            }
            // The same customer id is used as the path argument and inside the favorite body.
            String tempUserId = AuthenticationManager.getInstance().getAuthenticatedCustomerId(this);
            // The current flag decides between add and delete before it is flipped. The icon
            // changes at once, and the empty callback ignores whatever the server returns.
            if (!mStatEventCardDescriptor.favorited) {
                FirebaseAnalyticsManager.getInstance(this)
                        .sendGAEvent(this, R.string.ga_favorited_event, ElrenoGACategory.EVENT, mEventId);
                mEventFavoritesService.addFavoriteEvent(tempUserId, new EventFavorite(mEventId, tempUserId))
                        .enqueue(new ElrenoEmptyRetrofitCallback());
                item.setIcon(R.drawable.ic_android_icon_solid);
            } else {
                FirebaseAnalyticsManager.getInstance(this)
                        .sendGAEvent(this, R.string.ga_unfavorited_event, ElrenoGACategory.EVENT, mEventId);
                mEventFavoritesService.deleteFavoriteEvent(tempUserId, mEventId)
                        .enqueue(new ElrenoEmptyRetrofitCallback());
                item.setIcon(R.drawable.ic_android_icon_empty);
            }
            // The local flag flips whatever the request outcome is. The next tap therefore
            // performs the opposite call, and later menu preparations show the new state.
            mStatEventCardDescriptor.favorited = !mStatEventCardDescriptor.favorited;

            // Report the favorite change back to the calling screen
            mResultIntent.putExtra(NewScheduleActivity.FAVORITES_KEY, mStatEventCardDescriptor.favorited);
            mResultIntent.putExtra(EVENT_ID, mEventId);
            setResult(RESULT_OK, mResultIntent);
        }

        // Favorite taps still fall through to super after being handled, whereas the calendar
        // branch returns early.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Parcelling the card keeps its favorite flag and date across recreation.
        outState.putParcelable(EVENT_DATA_KEY, mStatEventCardDescriptor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The parcelled card is restored only when nothing is set yet, so a card from a response
        // that arrived first is not overwritten.
        if (mStatEventCardDescriptor == null && savedInstanceState.containsKey(EVENT_DATA_KEY)) {
            mStatEventCardDescriptor = savedInstanceState.getParcelable(EVENT_DATA_KEY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Calendar permission request
            case PermissionsUtil.CALENDAR_REQUEST_CODE: {
                // Permissions are checked again after the system dialog. When they are granted,
                // the same query-then-picker path used by the calendar menu item runs.
                if (PermissionsUtil.checkCalendarPermissionsAndShowError(NewEventDetailActivity.this, false)) {
                    CalendarAsyncQueryHandler.queryEditableCalendars(this
                            , (calendarNameToIdMap)-> showCalenderSelectDialog(new EventCalendarImpl(
                                    NewEventDetailActivity.this, mStatEventCardDescriptor)
                                    ,calendarNameToIdMap));
                }
            }
            break;
            default:
                // Request codes other than the calendar one go to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void showCalenderSelectDialog(EventCalendarImpl elrenoCalendar
            , Map<String,Long> calendarNameToIdMap) {
        // A null map is treated as having no editable calendars; an error is shown and no dialog
        // opens.
        if (calendarNameToIdMap == null) {
            ElrenoLogger.showPrettyError(NewEventDetailActivity.this, R.string.no_calendars_avalible);
            return;
        }
        // Names are sorted case-insensitively, and the dialog's position indexes this sorted list
        // to find the id. For example, {"work"=2, "Home"=1} shows "Home" then "work", and tapping
        // position 1 adds to calendar 2.
        final List<String> keys = new ArrayList<>(calendarNameToIdMap.keySet());
        Collections.sort(keys, ElrenoComparators::compareStringIgnoreCase);

        AlertDialog.Builder builder = new AlertDialog.Builder(NewEventDetailActivity.this);
        builder.setTitle(R.string.event_add_to_calendar_message);
        builder.setItems(keys.toArray(new String[keys.size()])
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The analytics event for this action sends 0 as its value instead of the
                        // event id.
                        FirebaseAnalyticsManager.getInstance(getApplicationContext())
                                .sendGAEvent(NewEventDetailActivity.this
                                        , R.string.ga_add_to_calendar
                                        , ElrenoGACategory.EVENT, 0);
                        CalendarAsyncQueryHandler.addUpcomingEventToCalendar(NewEventDetailActivity.this
                                ,elrenoCalendar
                                ,calendarNameToIdMap.get(keys.get(which)) );
                    }
                });
        builder.setNegativeButton(R.string.dialog_action_cancel, null);
        Dialog dialog = builder.create();
        // Only outside taps are blocked; the Cancel button and back still dismiss the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
