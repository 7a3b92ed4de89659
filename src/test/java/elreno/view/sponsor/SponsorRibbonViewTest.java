package elreno.view.sponsor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import elreno.testing.TestBackend;
import elreno.view.AbstractAssetImageView;
import elreno.view.PageHost;
import elreno.testing.RecordedAnalytics;

/**
 * Checks the sponsor ribbon at the end of a page's first row: its message text, its logo loading,
 * and a single analytics event once it is scrolled into view. The short w360dp-h320dp screen puts
 * the ribbon below the visible end at first. The RecordedAnalytics shadow collects the events that
 * are asserted on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h320dp", shadows = RecordedAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
public class SponsorRibbonViewTest {

    @Test
    public void sponsorRibbonShowsTheSponsorAndIsReportedOnceWhenScrolledIntoView() {
        TestBackend.connect();
        // Events recorded earlier would otherwise count against the empty and single-event checks.
        RecordedAnalytics.EVENTS.clear();
        PageHost host = PageHost.open("GENERIC_PAGE_3").get();
        ViewGroup shows = (ViewGroup) host.row(0);
        SponsorRibbonView ribbon = (SponsorRibbonView) shows.getChildAt(shows.getChildCount() - 1);
        assertEquals("Shows brought to you by Harbor Bank", ((TextView) ribbon.findViewById(R.id.sponsorMessage)).getText().toString());
        AbstractAssetImageView logo = ribbon.findViewById(R.id.sponsorLogo);
        TestBackend.await(logo::hasResult);
        // A loaded ribbon that is still off screen must not be reported yet.
        assertTrue(RecordedAnalytics.EVENTS.isEmpty());

        // Scrolled so that the ribbon, below the screen's end, comes in; a further scroll doesn't report it again.
        host.list().scrollBy(0, ribbon.getBottom() - host.list().getHeight());
        // Scrolling by the ribbon's bottom minus the list height brings its bottom edge to the
        // list's end. The layout pass after each scroll lets the ribbon see that it is now
        // visible. The one-pixel scroll that follows checks that a ribbon already in view is not
        // reported again.
        host.layOut();
        host.list().scrollBy(0, 1);
        host.layOut();
        assertEquals(Collections.singletonList("View_Sponsor_Ribbon sponsor=harbor widget_type=FEATURED_SHOWS"), RecordedAnalytics.EVENTS);
    }
}
