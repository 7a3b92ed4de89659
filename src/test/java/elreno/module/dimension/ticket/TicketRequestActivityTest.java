package elreno.module.dimension.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TicketRequestActivityTest {

    /** Opens the request form by its deep link, waits for the event, and sends it from the menu. */
    static TicketRequestActivity send(Context context) {
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("elreno-internal://ticketrequest?eventId=ev-4"))
                .setClass(context, TicketRequestActivity.class);
        TicketRequestActivity activity = Robolectric.buildActivity(TicketRequestActivity.class, deepLink).setup().get();
        Spinner event = activity.findViewById(R.id.ticketRequestEvent);
        TestBackend.await(() -> event.getSelectedView() != null);
        assertEquals("Harbor vs Comets", ((TextView) event.getSelectedView().findViewById(R.id.eventName)).getText().toString());
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.send);
        TestBackend.await(() -> ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test
    public void requestIsSentOnceThenTheLimitMessageShows() {
        Context context = TestBackend.connect();
        String memberId = TestBackend.signUp(context);
        AccountManager.getInstance().init(context, memberId, AuthenticationManager.getInstance().getSessionToken(context), ElrenoCallback.of(Account.class));
        TestBackend.await(() -> AccountManager.getInstance().getAccount() != null);

        TicketRequestActivity first = send(context);
        assertEquals(context.getString(R.string.ticket_request_success_message_custom, "Ada"), ShadowToast.getTextOfLatestToast());
        assertTrue(first.isFinishing());

        TicketRequestActivity second = send(context);
        assertEquals(context.getString(R.string.ticket_request_error_limit_reached), ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
    }
}
