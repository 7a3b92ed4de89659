/*
 * Opens media from the More tab's buttons and from a story deep link. It checks that a photo story
 * lands in the photo viewer with thumbnails behind it, and that a video plays to its end in the
 * full-screen player. It also checks that an unknown story id ends in a generic error toast.
 * tapOnMoreTab starts a user marked as past the first launch and waits for the More tab, then for
 * the named button. It settles the task on each poll because the page loads asynchronously.
 */
package elreno.module.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.melrera.elreno.core.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import elreno.module.main.HomeTabActivity;
import elreno.module.video.ExoPlayerFullscreenActivity;
import elreno.setting.ElrenoSettings;
import elreno.testing.AppTask;
import elreno.testing.TestBackend;
import elreno.testing.Views;

@RunWith(RobolectricTestRunner.class)
public class BaseMediaLoaderActivityTest {

    /** A user who skipped signing in before starts the app and taps the button of the More tab. */
    private static AppTask tapOnMoreTab(String button) {
        ElrenoSettings.INSTANCE.setApplicationFirstLaunch(AppTask.returningUser(), false);
        AppTask task = AppTask.launch();
        HomeTabActivity home = task.waitFor(HomeTabActivity.class);
        // The bar may fill in after HomeTabActivity appears, so the More tab is awaited before it
        // is tapped.
        TestBackend.await(() -> Views.find(home.findViewById(R.id.homeTabBar), "More") != null);
        Views.tap(Views.find(home.findViewById(R.id.homeTabBar), "More"));
        View window = home.getWindow().getDecorView();
        // settle runs inside each poll so pending work can progress between checks; without it the
        // button might never show.
        TestBackend.await(() -> {
            task.settle();
            return Views.find(window, button) != null;
        });
        Views.tap(Views.find(window, button));
        return task;
    }

    @Test
    public void storyOfPhotosOpensInTheGallery() {
        AppTask task = tapOnMoreTab("New goalkeeper in pictures");
        MediaPhotoViewActivity photo = task.waitFor(MediaPhotoViewActivity.class);
        // The story's two photos become two pages of the viewer.
        assertEquals(2, ((ViewPager) photo.findViewById(R.id.mediaPhotoViewFragment)).getAdapter().getCount());

        // Up from the viewer leads to the thumbnails, titled with the story's headline and holding
        // the same two photos.
        shadowOf(photo).clickMenuItem(android.R.id.home);
        MediaPhotoThumbnailsActivity thumbnails = task.waitFor(MediaPhotoThumbnailsActivity.class);
        assertEquals("Comets sign a new goalkeeper", thumbnails.getSupportActionBar().getTitle().toString());
        assertEquals(2, ((RecyclerView) thumbnails.findViewById(R.id.thumbnailGrid)).getAdapter().getItemCount());
        // No StoryLoaderActivity is left alive behind the gallery.
        assertFalse(task.activities().stream().anyMatch(a -> a instanceof StoryLoaderActivity));
    }

    @Test
    public void videoPlaysInTheFullScreenPlayer() {
        AppTask task = tapOnMoreTab("Goal of the month");
        ExoPlayerFullscreenActivity full = task.waitFor(ExoPlayerFullscreenActivity.class);
        Player player = ((PlayerView) full.findViewById(R.id.exoPlayerView)).getPlayer();
        TestBackend.await(() -> {
            // Each poll advances the main looper's clock by 10 ms so the player can progress; the
            // wait ends at STATE_ENDED.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return player.getPlaybackState() == Player.STATE_ENDED;
        });
        // The played URI ends with the asset path the backend serves for the clip.
        assertTrue(player.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("api/asset/audio-silence/binary"));
    }

    @Test
    public void unknownIdIsReported() {
        Context context = AppTask.returningUser();
        ElrenoSettings.INSTANCE.setApplicationFirstLaunch(context, false);
        // The link names a story id the backend does not have.
        AppTask task = AppTask.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("elreno://story?id=story-404")), null);
        TestBackend.await(() -> {
            task.settle();
            // showedToast matches any toast shown so far, not only the latest one.
            return ShadowToast.showedToast(context.getString(R.string.status_msg_generic_error));
        });
        // The loader was shown, but the photo viewer never was.
        assertTrue(task.screens.contains("StoryLoaderActivity"));
        assertFalse(task.screens.contains("MediaPhotoViewActivity"));
    }
}
