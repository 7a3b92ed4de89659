/*
 * A Robolectric test that writes a silent WAV clip to the cache and plays it in the app's player
 * view. It checks that the host window keeps the screen on while playing. It then presses the
 * full-screen button and checks that the same player moves to the full-screen activity and keeps
 * playing. play pumps the main looper while real time passes, because the player works on its own
 * thread; silence builds the clip's bytes.
 */
package elreno.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.melrera.elreno.core.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ElrenoExoPlayerViewTest {

    /** The player works on its own thread against the clock; the clock moves on while waiting. */
    private static void play(BooleanSupplier condition) throws InterruptedException {
        // Fifteen seconds of wall time bound the wait. A condition that is never met fails with
        // "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the paused main looper 10 ms of virtual time on. It then sleeps 5 ms
            // so the player thread gets real time to post work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** A WAV file of the given seconds of silence, 8 kHz, 8 bit, mono. */
    private static byte[] silence(int seconds) {
        // At 8000 one-byte samples a second, 30 seconds gives 240000 data bytes.
        int samples = 8000 * seconds;
        // 44 bytes is the canonical PCM WAVE header, and WAV integers are little-endian.
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8, that is 36 plus the data. The 16-byte fmt
        // chunk holds PCM 1, mono, 8000 Hz, byte rate 8000×1×1 = 8000, block align 1 and 8 bits.
        // The data chunk's length follows.
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        // 8-bit PCM is unsigned with its midpoint at 0x80, so filling the rest with 0x80 gives
        // silence.
        while (wav.hasRemaining()) {
            wav.put((byte) 0x80);
        }
        return wav.array();
    }

    @Test
    public void localFilePlaysInTheViewAndTheFullScreenActivityTakesThePlayerOver() throws IOException, InterruptedException {
        Context context = TestBackend.connect();
        File clip = new File(context.getCacheDir(), "clip.wav");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(silence(30));
        }
        // A bare AppCompatActivity hosts the view, so the window flags read later are this host's
        // alone.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ElrenoExoPlayerView view = new ElrenoExoPlayerView(host);
        host.setContentView(view);

        view.setPlayWhenReady(true);
        // getPlayer() on the returned object gives the player instance that the test listens to
        // and later compares.
        Player player = view.setupPlayerView(Uri.fromFile(clip).toString(), "video-1").getPlayer();
        // The shadowed AudioTrack counts what is written as played, so the clip may end within one
        // idle step: the window is read when playing starts, after the view's own listener.
        AtomicReference<Boolean> keptOnWhenPlaying = new AtomicReference<>();
        player.addListener(new Player.EventListener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    // FLAG_KEEP_SCREEN_ON is tested with a mask, since other window flags may be
                    // set too.
                    keptOnWhenPlaying.set((host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
                }
            }
        });
        play(() -> keptOnWhenPlaying.get() != null);
        assertTrue(keptOnWhenPlaying.get());

        // The full-screen button sits inside the view's layout, so it is found through the host.
        host.findViewById(R.id.fullscreenButton).performClick();
        Intent fullScreen = shadowOf(host).getNextStartedActivity();
        assertEquals(ExoPlayerFullscreenActivity.class.getName(), fullScreen.getComponent().getClassName());
        // Before the full-screen activity exists, the inline view has already released and paused
        // the player.
        assertNull(((PlayerView) host.findViewById(R.id.exoPlayerView)).getPlayer());
        assertFalse(player.getPlayWhenReady());
        // Building the full-screen activity from the started intent attaches that same instance
        // and sets it playing again.
        ExoPlayerFullscreenActivity full = Robolectric.buildActivity(ExoPlayerFullscreenActivity.class, fullScreen).setup().get();
        assertSame(player, ((PlayerView) full.findViewById(R.id.exoPlayerView)).getPlayer());
        assertTrue(player.getPlayWhenReady());
    }
}
