/*
 * Plays a radio episode through RadioService and checks that the app's players and the service's
 * notification stay in step with it. An episode link opens the full-screen player; minimizing
 * swaps it for the docked player; the notification's play/pause button pauses and then resumes the
 * service; a second episode link plays again. ShadowMediaPlayer's info provider records every
 * DataSource the player opens, so the test can check which stream was chosen and how many were
 * opened. The one RadioService instance is both bound by the app and handed the notification's
 * start intents, so the screen and the notification act on the same service.
 */
package elreno.module.media.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigationType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import elreno.module.ElrenoActivity;
import elreno.module.profile.ManualInputActivity;
import elreno.testing.TestBackend;
import elreno.util.ElrenoNavigator;

@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {

    /**
     * Two episode ids that the test plays in turn. Both are expected to start with the same first
     * stream URL, as the assertions on streams.get(0) and streams.get(2) show.
     */
    private static final String M3U_EPISODE = "0e5b7a52-3c1d-4f6a-9b2e-7d4c1a8f6e01";
    private static final String PLS_EPISODE = "0e5b7a52-3c1d-4f6a-9b2e-7d4c1a8f6e02";

    /**
     * Goes through the same routing as a tapped in-app link: a PLAY_EPISODE descriptor with an
     * elreno-internal episode URI is turned into an Intent by ElrenoNavigator and navigated to
     * from the given screen, rather than the player being started directly.
     */
    private static void followEpisodeLink(ElrenoActivity screen, String episodeId) {
        NavigableDescriptor link = new NavigableDescriptor();
        link.navigationType = NavigationType.PLAY_EPISODE;
        link.navigationValue = "elreno-internal://episode?id=" + episodeId;
        ElrenoNavigator.navigateInternally(screen, ElrenoNavigator.generateIntent(screen, link));
    }

    /** Taps a button of the radio notification and hands the service the start the system would deliver. */
    private static void tapNotification(RadioService service, int button) {
        // Clearing first makes getNextStartedService below return the intent this click produced,
        // not one queued earlier.
        Application app = (Application) service.getApplicationContext();
        shadowOf(app).clearStartedServices();
        // Inflates the foreground notification's RemoteViews into a throwaway FrameLayout so its
        // buttons can be clicked like ordinary views; the click's start intent is then picked up
        // from the application's shadow.
        View controls = shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        controls.findViewById(button).performClick();
        // The recorded intent is fed to onStartCommand by hand, as the system would deliver it to
        // the running service.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        TestBackend.await(() -> true);
    }

    /**
     * True only when the fragment with that tag exists, has a view, and its play/pause
     * ToggleButton is checked. A missing fragment or view counts as false instead of throwing, so
     * it can be polled while fragments come and go.
     */
    private static boolean toggleChecked(ElrenoActivity screen, String fragmentTag) {
        Fragment player = screen.getSupportFragmentManager().findFragmentByTag(fragmentTag);
        return player != null && player.getView() != null && ((ToggleButton) player.getView().findViewById(R.id.playPauseButton)).isChecked();
    }

    @Test
    public void playlistEpisodePlaysAndThePlayersAndNotificationFollowTheService() {
        Context context = TestBackend.connect();
        List<DataSource> streams = new ArrayList<>();
        // Every DataSource the media player opens is appended to streams, and each reports a
        // duration of 600000 ms (ten minutes) with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            streams.add(source);
            return new ShadowMediaPlayer.MediaInfo(600000, 0);
        });
        RadioService service = Robolectric.setupService(RadioService.class);
        // Binding RadioService from the app now returns this same instance's binder, so the
        // activities talk to the service whose notification is tapped below.
        shadowOf((Application) context).setComponentNameAndServiceForBindService(new ComponentName(context, RadioService.class), service.onBind(null));
        String first = TestBackend.stub().getBaseUrl() + "api/asset/audio-silence/binary";
        // Any screen of the app hosts the player.
        ElrenoActivity screen = Robolectric.buildActivity(ManualInputActivity.class).setup().get();

        followEpisodeLink(screen, M3U_EPISODE);
        TestBackend.await(service::isPlaying);
        assertEquals(DataSource.toDataSource(first), streams.get(0));
        assertTrue(toggleChecked(screen, "full_screen_frag"));

        // Minimizing must remove the full-screen fragment entirely, not just hide it, and bring up
        // a checked docked player.
        screen.findViewById(R.id.minimizeButton).performClick();
        TestBackend.await(() -> toggleChecked(screen, "docked_frag"));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("full_screen_frag"));

        // Pausing from the notification stops playback and removes the docked player; pressing
        // again resumes and brings the docked player back checked.
        tapNotification(service, R.id.playPause);
        assertFalse(service.isPlaying());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("docked_frag"));
        tapNotification(service, R.id.playPause);
        TestBackend.await(() -> toggleChecked(screen, "docked_frag"));
        assertTrue(service.isPlaying());

        followEpisodeLink(screen, PLS_EPISODE);
        // By the third opened stream the second episode is playing, and that stream is again the
        // first URL.
        TestBackend.await(() -> streams.size() == 3 && service.isPlaying());
        assertEquals(DataSource.toDataSource(first), streams.get(2));
        // A new episode link brings the full-screen player back even though the docked one was
        // showing.
        assertTrue(toggleChecked(screen, "full_screen_frag"));
    }
}
