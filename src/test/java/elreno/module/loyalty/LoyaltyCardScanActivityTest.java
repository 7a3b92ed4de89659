/*
 * Drives the loyalty-card scanner end to end in Robolectric against the test backend. The setup
 * method signs a returning user up, grants the camera permission and registers a back-facing
 * camera, then launches the app. Each test reaches the scanner through the Rewards tab. One test
 * feeds a barcode to the activity's detection callback from a separate thread, and the other
 * enters a card number by hand twice. Both then read the newest card of the account held by
 * AccountManager, and the second also asks the backend how many cards the account has.
 */
package elreno.module.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.util.SparseArray;
import android.widget.EditText;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.CustomerLoyaltyCard;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import elreno.manager.AccountManager;
import elreno.module.main.HomeTabActivity;
import elreno.module.profile.ManualInputActivity;
import elreno.service.CacheControl;
import elreno.service.retrofit.RetrofitAccountService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.testing.AppTask;
import elreno.testing.TestBackend;

/**
 * The qualifier gives every test here a screen 2000dp tall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LoyaltyCardScanActivityTest {

    private AppTask mTask;

    @Before
    public void signedInWithACamera() {
        Context context = AppTask.returningUser();
        TestBackend.signUp(context);
        // The permission and a camera with id 0 facing back are registered before AppTask.launch,
        // so both exist by the time the scanner opens; the first test later waits for that id.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        mTask = AppTask.launch();
    }

    /** The scanner as the member opens it: Add a card on the Rewards tab. */
    private LoyaltyCardScanActivity openScanner() {
        mTask.tapInTab("Rewards", "Add a card");
        return mTask.waitFor(LoyaltyCardScanActivity.class);
    }

    /**
     * The last entry of the cached account's card list is taken as the newest card; on an empty
     * list get(-1) throws IndexOutOfBoundsException, so call this only after a card was added.
     */
    private static CustomerLoyaltyCard lastCard() {
        List<CustomerLoyaltyCard> cards = AccountManager.getInstance().getAccount().customerLoyaltyCards;
        return cards.get(cards.size() - 1);
    }

    @Test
    public void barcodeFromTheDetectorCreatesTheCardAtTheBackend() throws InterruptedException {
        LoyaltyCardScanActivity activity = openScanner();
        // Detections are sent only once camera 0 has been opened, which shows the scanner has
        // started its camera.
        TestBackend.await(() -> ShadowCamera.getLastOpenedCameraId() == 0);

        // The detector hands each frame's barcodes to its processor on its own thread.
        Barcode barcode = new Barcode();
        barcode.rawValue = "6006491234567";
        SparseArray<Barcode> found = new SparseArray<>();
        found.put(0, barcode);
        // The final true is the detector-operational flag of Detector.Detections;
        // receiveDetections is called on a thread other than the main one, as a real detector's
        // processor would be.
        Thread detectorThread = new Thread(() -> activity.receiveDetections(new Detector.Detections<>(found, new Frame.Metadata(), true)));
        detectorThread.start();
        // join only waits for the callback to return; what the scanner does next runs on the app's
        // own threads, which is why the test then waits for HomeTabActivity.
        detectorThread.join();

        mTask.waitFor(HomeTabActivity.class);
        // A non-null id and the scanned value as card number show the card reached the account
        // after the scan.
        assertNotNull(lastCard().id);
        assertEquals("6006491234567", lastCard().displays.cardNumber);
    }

    @Test
    public void manualInputReturnsTheCardTheSecondTimeToo() throws Exception {
        // Each round opens the scanner afresh and enters the same number; the check after the loop
        // shows that two entries leave one card, not two.
        for (int time = 0; time < 2; time++) {
            openScanner().findViewById(R.id.manualInputButton).performClick();
            ManualInputActivity input = mTask.waitFor(ManualInputActivity.class);
            ((EditText) input.findViewById(R.id.manualInputCardNumber)).setText("778899");
            input.findViewById(R.id.manualInputSubmitButton).performClick();

            mTask.waitFor(HomeTabActivity.class);
            assertEquals("778899", lastCard().displays.cardNumber);
        }
        String id = AccountManager.getInstance().getAccount().id;
        // The profile is read with CacheControl.FORCE_REFRESH through the account service, so the
        // count reflects the backend rather than the app's cached account.
        assertEquals(1, RetrofitFan360ServiceProvider.getRetrofitServiceForClass(RuntimeEnvironment.getApplication(), RetrofitAccountService.class)
                .getAccountProfile(id, CacheControl.FORCE_REFRESH).execute().body().customerLoyaltyCards.size());
    }
}
