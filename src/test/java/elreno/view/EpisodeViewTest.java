/*
 * Checks the episode rows of a page: the first row's texts, and its bar container hidden before
 * anything plays. A tap on that row must start the radio, and only the tapped row shows animated
 * playing bars, which go away once the radio pauses. Playback and row updates arrive
 * asynchronously, so the test polls with TestBackend.await.
 */
package elreno.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elreno.module.media.view.RadioService;
import elreno.testing.RadioServiceHost;
import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class EpisodeViewTest {

    /**
     * Bars count as shown only when their container is visible and the image holds an
     * AnimationDrawable; a static drawable in a visible container does not count.
     */
    private static boolean barsShown(EpisodeView row) {
        return row.findViewById(R.id.episodePlayingBarsContainer).getVisibility() == View.VISIBLE
                && ((ImageView) row.findViewById(R.id.episodePlayingBars)).getDrawable() instanceof AnimationDrawable;
    }

    @Test
    public void episodeRowsShowTheEpisodeOpenThePlayerAndShowPlayBarsWhileTheirEpisodePlays() {
        TestBackend.connect();
        PageHost host = PageHost.open("GENERIC_PAGE_2").get();
        EpisodeView first = (EpisodeView) host.row(1);
        EpisodeView second = (EpisodeView) host.row(2);
        assertEquals("Derby preview", ((TextView) first.findViewById(R.id.episodeTitleView)).getText().toString());
        assertEquals("The Comets Hour", ((TextView) first.findViewById(R.id.showTitleView)).getText().toString());
        assertEquals("00:00:01", ((TextView) first.findViewById(R.id.durationTextView)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.dateTextView).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.episodePlayingBarsContainer).getVisibility());

        first.performClick();
        RadioService radio = RadioServiceHost.ensureStarted();
        TestBackend.await(radio::isPlaying);
        TestBackend.await(() -> barsShown(first));
        // The second row is checked right after the first shows bars, so bars must follow the
        // playing episode and not every episode row.
        assertEquals(View.GONE, second.findViewById(R.id.episodePlayingBarsContainer).getVisibility());

        radio.pauseRadio();
        TestBackend.await(() -> first.findViewById(R.id.episodePlayingBarsContainer).getVisibility() == View.GONE);
        // The second row never showed bars, so after the pause it must still show none.
        assertTrue(!barsShown(second));
    }
}
