/*
 * Opens a page tab through PageHost and checks the header of its first row, a featured-shows
 * carousel. The header must show its title and a link, and tapping the link must start the
 * schedule screen with the link's internal URI.
 */
package elreno.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elreno.testing.TestBackend;
import elreno.view.featuredshows.FeaturedShowsView;

@RunWith(RobolectricTestRunner.class)
public class DescribedViewHeaderTest {

    @Test
    public void headerShowsTheTitleAndItsLinkOpensTheLinkedScreen() {
        TestBackend.connect();
        PageHost host = PageHost.open("GENERIC_PAGE_3").get();
        DescribedViewHeader header = ((FeaturedShowsView) host.row(0)).getHeaderView();
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Featured shows", ((TextView) header.findViewById(R.id.title)).getText().toString());
        TextView link = header.findViewById(R.id.link);
        assertEquals(View.VISIBLE, link.getVisibility());
        assertEquals("Fixtures", link.getText().toString());

        link.performClick();
        // Robolectric records started activities instead of launching them, so the intent the link
        // produced is read from the host's shadow.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals("elreno-internal://schedule?orgId=org-comets", opened.getDataString());
        assertEquals("elreno.module.event.NewScheduleActivity", opened.getComponent().getClassName());
    }
}
