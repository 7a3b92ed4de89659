/*
 * Starts an episode from a page row and minimises the full-screen player. The docked player must
 * then take over: the full-screen fragment is gone, the dock shows the episode title and its
 * toggle follows the radio. The test then pauses from the dock and cycles the screen through stop
 * and start. The same toggle must still resume playback, so the dock's link to the radio has to
 * survive the screen's lifecycle.
 */
package elreno.view.dock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.melrera.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import elreno.module.ElrenoActivity;
import elreno.module.media.view.RadioService;
import elreno.testing.TestBackend;
import elreno.view.PageHost;
import elreno.testing.RadioServiceHost;

@RunWith(RobolectricTestRunner.class)
public class DockedAudioPlayerFragmentTest {

    @Test
    public void minimisingThePlayerWhilePlayingDocksItAndItsButtonPausesAndPlaysAgainAfterTheScreenIsStoppedAndStarted() {
        TestBackend.connect();
        ActivityController<PageHost> controller = PageHost.open("GENERIC_PAGE_2");
        PageHost host = controller.get();
        host.row(1).performClick();
        RadioService radio = RadioServiceHost.ensureStarted();
        TestBackend.await(radio::isPlaying);
        Fragment player = host.getSupportFragmentManager().findFragmentByTag(ElrenoActivity.FULL_SCREEN_FRAGMENT);
        player.getView().findViewById(R.id.minimizeButton).performClick();

        View dock = host.findViewById(R.id.dockedAudioPlayerContainer);
        // The dock's content appears asynchronously, so the test waits for its play button to
        // exist before reading anything in the dock.
        TestBackend.await(() -> dock.findViewById(R.id.playPauseButton) != null);
        assertEquals(View.VISIBLE, dock.getVisibility());
        assertEquals(null, host.getSupportFragmentManager().findFragmentByTag(ElrenoActivity.FULL_SCREEN_FRAGMENT));
        assertEquals("Derby preview", ((TextView) dock.findViewById(R.id.episodeTitle)).getText().toString());
        ToggleButton playPause = dock.findViewById(R.id.playPauseButton);
        // Checked means playing; the toggle may catch up with the radio only after the dock is
        // shown.
        TestBackend.await(playPause::isChecked);

        playPause.performClick();
        TestBackend.await(() -> !radio.isPlaying());
        assertFalse(playPause.isChecked());
        // The screen is left while paused and come back to: the button still drives the radio.
        controller.pause().stop().start().resume();
        // Idling the main looper runs the work posted by the lifecycle calls before the button is
        // tapped again.
        shadowOf(Looper.getMainLooper()).idle();
        playPause.performClick();
        TestBackend.await(radio::isPlaying);
        assertTrue(playPause.isChecked());
    }
}
