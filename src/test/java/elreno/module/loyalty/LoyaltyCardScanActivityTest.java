package elreno.module.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.CustomerLoyaltyCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import elreno.module.profile.ManualInputActivity;
import elreno.service.CacheControl;
import elreno.service.retrofit.RetrofitAccountService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.testing.TestBackend;
import elreno.util.ElrenoNavigator;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyCardScanActivityTest {

    private Context mContext;
    private Account mAccount;

    @Before
    public void signedInWithACamera() {
        mContext = TestBackend.connect();
        TestBackend.signUp(mContext);
        mAccount = TestBackend.loadAccount(mContext);
        shadowOf((Application) mContext).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    private LoyaltyCardScanActivity openScanner() {
        return Robolectric.buildActivity(LoyaltyCardScanActivity.class,
                ElrenoNavigator.generateInternalNavigationIntent(mContext, "elreno-internal://loyaltyscan?barcodeType=CODE_128")).setup().get();
    }

    @Test
    public void barcodeFromTheDetectorCreatesTheCardAtTheBackend() throws InterruptedException {
        LoyaltyCardScanActivity activity = openScanner();
        TestBackend.await(() -> ShadowCamera.getLastOpenedCameraId() == 0);

        // The detector hands each frame's barcodes to its processor on its own thread.
        Barcode barcode = new Barcode();
        barcode.rawValue = "6006491234567";
        SparseArray<Barcode> found = new SparseArray<>();
        found.put(0, barcode);
        Thread detectorThread = new Thread(() -> activity.receiveDetections(new Detector.Detections<>(found, new Frame.Metadata(), true)));
        detectorThread.start();
        detectorThread.join();

        TestBackend.await(activity::isFinishing);
        CustomerLoyaltyCard card = mAccount.customerLoyaltyCards.get(mAccount.customerLoyaltyCards.size() - 1);
        assertNotNull(card.id);
        assertEquals("6006491234567", card.displays.cardNumber);
    }

    @Test
    public void manualInputReturnsTheCardTheSecondTimeToo() throws Exception {
        for (int time = 0; time < 2; time++) {
            LoyaltyCardScanActivity activity = openScanner();
            activity.findViewById(R.id.manualInputButton).performClick();
            Intent manual = shadowOf(activity).getNextStartedActivity();
            assertEquals(ManualInputActivity.class.getName(), manual.getComponent().getClassName());

            ActivityController<ManualInputActivity> input = Robolectric.buildActivity(ManualInputActivity.class, manual).setup();
            ((android.widget.EditText) input.get().findViewById(R.id.manualInputCardNumber)).setText("778899");
            input.get().findViewById(R.id.manualInputSubmitButton).performClick();
            TestBackend.await(() -> input.get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(input.get()).getResultCode());

            shadowOf(activity).receiveResult(manual, Activity.RESULT_OK, shadowOf(input.get()).getResultIntent());
            assertTrue(activity.isFinishing());
            assertEquals("778899", mAccount.customerLoyaltyCards.get(mAccount.customerLoyaltyCards.size() - 1).displays.cardNumber);
        }
        assertEquals(1, RetrofitFan360ServiceProvider.getRetrofitServiceForClass(mContext, RetrofitAccountService.class)
                .getAccountProfile(mAccount.id, CacheControl.FORCE_REFRESH).execute().body().customerLoyaltyCards.size());
    }
}
