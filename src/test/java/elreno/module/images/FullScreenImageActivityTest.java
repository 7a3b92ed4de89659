/*
 * Follows a home-tab message into its image and opens it full screen, then pinches, shares and
 * downloads it, using AppTask with a returning, signed-up user. twoFingers builds a two-pointer
 * event centred at x 160, y 240 with the fingers span pixels apart horizontally. The asserts tie
 * both the shared file and the download request back to the image's URL on the stub backend.
 */
package elreno.module.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melrera.elreno.core.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import elreno.module.dimension.view.CommunicationInfoDetailActivity;
import elreno.testing.AppTask;
import elreno.testing.TestBackend;
import elreno.util.imageLoader.ImageLoaderWrapper;
import elreno.view.SimpleAssetImageView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FullScreenImageActivityTest {

    /**
     * With span 200 the fingers sit at x 160 - 100 = 60 and 160 + 100 = 260, so the ACTION_DOWN at
     * x 60 below matches the first finger.
     */
    private static MotionEvent twoFingers(long down, int action, float span) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].x = 160 + (i == 0 ? -span : span) / 2;
            coords[i].y = 240;
        }
        // Every event shares the same down time, so they form one gesture, and each carries a
        // fresh event time.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void messageImageOpensFullScreenZoomsWithPinchSharesTheLoadedFileAndDownloads() {
        Context context = AppTask.returningUser();
        TestBackend.signUp(context);
        // The URL the image is served from, used both to look it up in the disk cache and to match
        // the download request.
        String url = TestBackend.stub().getBaseUrl() + "api/asset/banner-home/binary";
        AppTask task = AppTask.launch();
        task.tapInTab("Home", "Gates open 90 minutes early");
        SimpleAssetImageView message = task.waitFor(CommunicationInfoDetailActivity.class).findViewById(R.id.communicationDetailImage);
        // settle runs inside the condition so pending app work keeps moving between checks.
        TestBackend.await(() -> {
            task.settle();
            return message.hasResult();
        });
        message.performClick();

        FullScreenImageActivity activity = task.waitFor(FullScreenImageActivity.class);
        SimpleAssetImageView image = activity.findViewById(R.id.fullScreenImageView);
        TestBackend.await(image::hasResult);

        long down = SystemClock.uptimeMillis();
        MotionEvent first = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 60, 240, 0);
        activity.dispatchTouchEvent(first);
        // Pointer index 1 shifted into the action's index bits marks the second finger going down.
        activity.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        for (float span : new float[]{300, 400, 600}) {
            activity.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, span));
        }
        // The expected factor 2 is the last span 600 over the first move's span 300, not over the
        // 200 at pointer down.
        assertEquals(600f / 300f, image.getScaleX(), 0.01f);

        activity.findViewById(R.id.actionShare).performClick();
        // outside returns the intent the app sent out of itself.
        Intent chooser = task.outside();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is served through the app's own file provider.
        assertEquals(context.getPackageName() + ".fileProvider", stream.getAuthority());
        File cached = ImageLoaderWrapper.getLoader(context).getDiskCache().get(url);
        assertTrue(cached.length() > 0);
        // The shared file is the one the image loader cached for the URL, matched by file name, so
        // sharing needs no new download.
        assertEquals(cached.getName(), stream.getLastPathSegment());

        activity.findViewById(R.id.actionDownload).performClick();
        // Grants the permission the download asks for.
        task.answerPermission(true);
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse(url), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        // Id 0 matches the first request read through getRequest(0); the completion broadcast
        // makes the app show its saved toast once the looper is idled.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.image_saved_toast), ShadowToast.getTextOfLatestToast());
    }
}
