/*
 * Runs the fan cam under Robolectric with native graphics and a shadow camera whose every shot is
 * an 8x6 red JPEG, so composed previews can be checked pixel by pixel. Before each test the setup
 * grants the camera permission and registers one back-facing camera. shoot waits for the shutter
 * and the overlay pager, picks an overlay and fires the shutter. It then builds the preview
 * activity from the intent the fan cam started and returns the shown bitmap. One test enters
 * through the home page's button and the instruction pages, the other through a deep link with the
 * instructions already marked as seen.
 */
package elreno.module.fancam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melrera.elreno.core.R;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import elreno.module.BaseViewPageFragmentTest;
import elreno.setting.ElrenoSettings;
import elreno.testing.TestBackend;
import elreno.util.ElrenoNavigator;

/**
 * The Camera8x6 shadow stands in for the camera, and native graphics mode lets compress and
 * getPixel work on real pixel data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FancamActivityTest.Camera8x6.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FancamActivityTest {

    /** The camera, taking an 8x6 red picture. */
    @Implements(Camera.class)
    public static class Camera8x6 extends ShadowCamera {
        /**
         * Calls the shutter callback and then the jpeg callback at once on the caller's thread;
         * the raw callback is never called and the jpeg callback gets a null Camera.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.RED);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality 100 keeps the decoded red near pure, which the later asserts still check
            // only within tolerances because JPEG is lossy.
            frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
            shutter.onShutter();
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    private Context mContext;

    @Before
    public void backCamera() {
        mContext = TestBackend.connect();
        shadowOf((Application) mContext).grantPermissions(Manifest.permission.CAMERA);
        // Registers camera id 0 as back-facing so the fan cam finds a back camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    private FancamActivity open(String link) {
        return Robolectric.buildActivity(FancamActivity.class, ElrenoNavigator.generateInternalNavigationIntent(mContext, link)).setup().get();
    }

    /** Taps the home page's "Fan cam" button and opens the screen it leads to. */
    private FancamActivity openFromHome() {
        RecyclerView list = BaseViewPageFragmentTest.openPage(mContext, "HOME");
        TextView button = null;
        // Shows row i on each pass and stops at the first row holding a view with the text "Fan
        // cam"; the loop has no upper bound.
        for (int i = 0; button == null; i++) {
            button = BaseViewPageFragmentTest.findText(BaseViewPageFragmentTest.showRow(list, i), "Fan cam");
        }
        button.performClick();
        // The click only records a started intent under Robolectric, so the test builds the fan
        // cam activity from that intent itself.
        return Robolectric.buildActivity(FancamActivity.class, shadowOf((Application) mContext).getNextStartedActivity()).setup().get();
    }

    /** Picks an overlay once its image is in, shoots, and opens the preview the fan cam asks for. */
    private Bitmap shoot(FancamActivity activity, int overlay, Intent[] preview) {
        View camera = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        ViewPager overlays = camera.findViewById(R.id.overlaySelector);
        // Waits until the shutter has a click listener and the overlay pager has an adapter, since
        // both are set up after loading.
        TestBackend.await(() -> camera.findViewById(R.id.shutterButton).hasOnClickListeners() && overlays.getAdapter() != null);
        overlays.setCurrentItem(overlay);
        // Passes when the chosen page is the last one of a local adapter, which has no bitmap to
        // wait for, or when the adapter already holds that overlay's bitmap; with a local adapter
        // of two pages, overlay 1 takes the first branch.
        TestBackend.await(() -> overlay == overlays.getAdapter().getCount() - 1 && overlays.getAdapter() instanceof LocalFancamOverlayAdapter
                || ((FancamOverlayAdapter) overlays.getAdapter()).getBitmap(overlay) != null);
        camera.findViewById(R.id.shutterButton).performClick();
        // Runs the work queued on the main looper up to one second ahead, so the preview intent
        // has been started before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The intent goes back through the one-element array because the method's return value is
        // the bitmap.
        preview[0] = shadowOf(activity).getNextStartedActivity();
        FancamPreviewActivity shown = Robolectric.buildActivity(FancamPreviewActivity.class, preview[0]).setup().get();
        return ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.fancamPreviewImage)).getDrawable()).getBitmap();
    }

    @Test
    public void instructionsThenPhotoWithAServerOverlayComposedInThePreview() {
        FancamActivity activity = openFromHome();
        ViewPager pages = activity.findViewById(R.id.viewPager);
        View next = activity.findViewById(R.id.instructionsContinueButton);
        // Four instruction pages; the continue button is expected to be visible on the last one,
        // index 3.
        assertEquals(4, pages.getAdapter().getCount());
        pages.setCurrentItem(3);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        // Idling runs the pending fragment change, so the camera fragment is in the container
        // before shoot looks for it.
        shadowOf(Looper.getMainLooper()).idle();

        Intent[] preview = new Intent[1];
        Bitmap photo = shoot(activity, 1, preview);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof FancamFragment);
        assertEquals("overlay-crest", preview[0].getStringExtra("overlayId"));
        assertEquals("Go Comets", preview[0].getStringExtra("shareText"));
        // The 8x6 shot comes out as a 6x6 square, the size of its shorter side.
        assertEquals(6, photo.getWidth());
        assertEquals(6, photo.getHeight());
        // the crest is a frame: its border over the edge, the photo in the middle
        assertEquals(0xFFF0AA1E, photo.getPixel(0, 0));
        int middle = photo.getPixel(3, 3);
        assertTrue(Color.red(middle) > 240 && Color.green(middle) < 16 && Color.blue(middle) < 16);
    }

    @Test
    public void withoutServerOverlaysTheLocalOnesAndNoOverlayAreOffered() {
        // With the first-time instructions already marked as seen, the deep-linked screen goes
        // straight to the camera.
        ElrenoSettings.INSTANCE.setFirstTimeFanCamInstruction(mContext, false);
        FancamActivity activity = open("elreno-internal://fancam?orgId=COMETSW");

        Intent[] preview = new Intent[1];
        Bitmap photo = shoot(activity, 1, preview);
        ViewPager overlays = activity.findViewById(R.id.overlaySelector);
        assertTrue(overlays.getAdapter() instanceof LocalFancamOverlayAdapter);
        // Two local pages, so overlay 1 is the last and the centre pixel stays the plain red of
        // the shot.
        assertEquals(2, overlays.getAdapter().getCount());
        int pixel = photo.getPixel(3, 3);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
    }
}
