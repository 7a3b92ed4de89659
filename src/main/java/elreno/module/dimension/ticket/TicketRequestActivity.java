/*
 * Hosts TicketRequestFragment and sends the ticket request it builds to the communication service.
 * An event ID comes from the launch extras and a season (event group) ID from the intent's data
 * URI, and both are handed to the fragment when it is created in onPostCreate. The send menu item
 * runs sendSelected, which records an analytics event, shows progress and queues the request. Its
 * callback hides progress, then either shows a success message and navigates back or turns the
 * error into a message.
 */
package elreno.module.dimension.ticket;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.communications.TicketRequest;
import com.melrera.elreno.fan360.communications.TicketRequestResponse;

import retrofit2.Call;

import elreno.ElrenoConfig;
import elreno.domain.ElrenoGACategory;
import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.ModuleActivity;
import elreno.module.main.ElrenoLogger;
import elreno.service.ElrenoError;
import elreno.service.retrofit.RetrofitCommunicationService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

public class TicketRequestActivity extends ModuleActivity {

    /**
     * Key for the event ID in the launch extras; EVENT_GROUP_ID, by contrast, is read as a query
     * parameter of the intent's data URI.
     */
    public static final String EVENT_ID = "eventId";
    public static final String EVENT_GROUP_ID = "eventGroupId";
    /**
     * Either ID stays null when the launch carries none, and both are passed to the fragment as
     * they are.
     */
    private String eventId;
    private String mSeasonId;

    private TicketRequestFragment ticketRequestFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(R.string.ticket_request_action_bar_title);
        }
    }

    @Override
    public int getContentResourceID() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);

        // Retrieval of Event ID.
        if (extras != null) {
            if (extras.containsKey(EVENT_ID)) {
                eventId = extras.getString(EVENT_ID);
            }
        }

        // Retrieval of any Event Group ID from the intent data.
        if (getIntent() != null && getIntent().getData() != null) {
            // For a data URI ending in ?eventGroupId=123 this yields the season ID 123; without
            // that parameter it yields null.
            mSeasonId = getIntent().getData().getQueryParameter(EVENT_GROUP_ID);
        }
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Population of the ticketRequestFragment using the season and Event IDs being passed to the
        // Activity.
        ticketRequestFragment = TicketRequestFragment.newInstance(mSeasonId, eventId);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Using replace puts this new fragment in the container in place of any earlier one, and
        // the transaction is not added to the back stack.
        transaction.replace(R.id.fragmentContainer, ticketRequestFragment);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ticket_send_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the send item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.send) {
            sendSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Create and queue the ticket request
     */
    void sendSelected() {
        TicketRequest ticketRequest = ticketRequestFragment.getTicketRequest();
        // A null request stops here before progress is shown, so nothing is sent and no progress
        // is left showing.
        if (ticketRequest == null) {
            return;
        }
        showProgress();

        // Sending of the send selected analytics event.
        if (!TextUtils.isEmpty(ticketRequest.eventId)) {
            FirebaseAnalyticsManager.getInstance(this).sendGAEvent(this,
                    R.string.ga_buy_tickets_request,
                    ElrenoGACategory.EVENT,
                    R.string.ticket_request_type_single);
        } else {
            FirebaseAnalyticsManager.getInstance(this).sendGAEvent(this,
                    R.string.ga_buy_tickets_request,
                    ElrenoGACategory.EVENT,
                    R.string.ticket_request_type_season);
        }

        RetrofitCommunicationService communicationService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitCommunicationService.class);
        // The request is created under the configured organization mnemonic for the authenticated
        // customer.
        Call<TicketRequestResponse> call = communicationService.createTicketRequest(
                ElrenoConfig.organizationMnemonic(),
                AuthenticationManager.getInstance().getAuthenticatedCustomerId(this),
                ticketRequest);

        // Progress shown above is hidden by the completion handler; success closes the screen and
        // failure goes through showResponseError.
        call.enqueue(ElrenoCallback.of(TicketRequestResponse.class)
                .onComplete(call1 -> hideProgress())
                .onSuccess((call1, ticketRequestResponse) -> showSuccessAndClose())
                .onFailure((call1, t) -> showResponseError(t))
        );
    }

    private void showResponseError(Throwable error) {
        // Null errors and non-ElrenoError throwables get the generic error.
        if (error == null || !(error instanceof ElrenoError)) {
            ElrenoLogger.showGenericError(this, error);
        } else {
            ElrenoError elrenoError = (ElrenoError) error;
            // Only a 403 that carries a Fan360 error body gets the limit-reached message. Any
            // other ElrenoError falls back to the generic error.
            if (elrenoError.getFan360Error() != null && elrenoError.getCode() == 403) {
                ElrenoLogger.showPrettyError(this, elrenoError.getFan360Error(), R.string.ticket_request_error_limit_reached);
            } else {
                ElrenoLogger.showGenericError(this, error);
            }
        }
    }

    private void showSuccessAndClose() {
        // Only an authenticated user with a non-empty given name gets the personalized message,
        // which inserts that name; everyone else sees the plain success message.
        if (AuthenticationManager.getInstance().isAuthenticated(this)) {
            Account account = AccountManager.getInstance().getAccount();
            if (!TextUtils.isEmpty(account.givenName)) {
                ElrenoLogger.showSuccess(this, getString(R.string.ticket_request_success_message_custom, account.givenName));
            } else {
                ElrenoLogger.showSuccess(this, R.string.ticket_request_success_message);
            }
        } else {
            ElrenoLogger.showSuccess(this, R.string.ticket_request_success_message);
        }
        // The success message is shown first, then back navigation is triggered to leave the
        // request screen.
        onBackPressed();
    }
}
