/*
 * Robolectric test of ticket requests. sendSeason scrolls the home list to the season-ticket
 * banner, opens the request screen with the season option chosen and sends it through send. send
 * clears toasts, taps the send menu item and waits for a new toast. The test sends the season
 * request twice, expecting success and a finished screen the first time and the limit message with
 * the screen still open the second time. It then opens the screen by deep link for one event and
 * expects that request to succeed too.
 */
package elreno.module.dimension.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import elreno.module.BaseViewPageFragmentTest;
import elreno.module.main.HomeTabActivity;
import elreno.testing.AppTask;
import elreno.testing.TestBackend;
import elreno.view.BannerCommRowView;

@RunWith(RobolectricTestRunner.class)
public class TicketRequestActivityTest {

    /** Taps the home page's season-ticket banner and sends the season request it opens from the menu. */
    static TicketRequestActivity sendSeason(AppTask task) {
        RecyclerView list = task.waitFor(HomeTabActivity.class).findViewById(R.id.recyclerView);
        // Home rows come from the network, so requests are allowed to finish before the list is
        // scanned.
        task.settleNetwork();
        View banner = null;
        // Rows are brought on screen one at a time until the first BannerCommRowView; the page is
        // expected to hold one.
        for (int i = 0; !(banner instanceof BannerCommRowView); i++) {
            banner = BaseViewPageFragmentTest.showRow(list, i);
        }
        ((ViewGroup) banner).getChildAt(0).performClick();
        TicketRequestActivity activity = task.waitFor(TicketRequestActivity.class);
        // The banner opens the form with the season option already selected.
        assertTrue(((RadioButton) activity.findViewById(R.id.ticketRequestSeason)).isChecked());
        return send(activity);
    }

    static TicketRequestActivity send(TicketRequestActivity activity) {
        // Resetting first makes the wait below see only the toast this send produces.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.send);
        TestBackend.await(() -> ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test
    public void requestIsSentOncePerSeasonOrEventThenTheLimitMessageShows() {
        Context context = AppTask.returningUser();
        TestBackend.signUp(context);
        AppTask task = AppTask.launch();

        TicketRequestActivity first = sendSeason(task);
        assertEquals(context.getString(R.string.ticket_request_success_message_custom, "Ada"), ShadowToast.getTextOfLatestToast());
        // A successful send finishes the screen, while a refusal at the limit leaves it open.
        assertTrue(first.isFinishing());

        TicketRequestActivity second = sendSeason(task);
        assertEquals(context.getString(R.string.ticket_request_error_limit_reached), ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());

        // a request for one event of the season is another request
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("elreno-internal://ticketrequest?eventId=ev-4"))
                .setClass(context, TicketRequestActivity.class);
        // The deep link carries eventId ev-4, so this request is for one event instead of the
        // season.
        TicketRequestActivity single = Robolectric.buildActivity(TicketRequestActivity.class, deepLink).setup().get();
        Spinner event = single.findViewById(R.id.ticketRequestEvent);
        // The event spinner fills asynchronously, and its selected row is expected to show the
        // linked event.
        TestBackend.await(() -> event.getSelectedView() != null);
        assertEquals("Harbor vs Comets", ((TextView) event.getSelectedView().findViewById(R.id.eventName)).getText().toString());
        send(single);
        assertEquals(context.getString(R.string.ticket_request_success_message_custom, "Ada"), ShadowToast.getTextOfLatestToast());
    }
}
