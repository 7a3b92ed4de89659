/*
 * Scans a loyalty card barcode with the back camera and registers it on the signed-in account
 * through a network call, with a manual-entry screen as the other route. parseExtras reads an
 * optional title, description and barcode type. onCreate then sets up the text and starts building
 * the camera source in the background, which needs the camera permission first. Once the source
 * exists, startCameraSource opens the preview whenever the screen is resumed. Detections arrive on
 * the detector thread, where mProcessingScan lets one barcode through at a time. The request then
 * runs from the main thread, and its Retrofit callbacks either store the card and finish, or clear
 * the flag so scanning resumes.
 */
package elreno.module.loyalty;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.PermissionChecker;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.CustomerLoyaltyCard;
import com.melrera.elreno.fan360.alias.LoyaltyAliasTypeCode;
import com.melrera.elreno.fan360.config.viewDescriptor.BarcodeType;

import java.io.IOException;
import java.lang.reflect.Field;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.domain.ElrenoGACategory;
import elreno.manager.AccountManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.ModuleActivity;
import elreno.module.main.ElrenoLogger;
import elreno.module.profile.ManualInputActivity;
import elreno.service.retrofit.RetrofitLoyaltyService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.PermissionsUtil;
import elreno.util.ResourceUtil;

public class LoyaltyCardScanActivity extends ModuleActivity implements Detector.Processor<Barcode>,
                                                                       Callback<CustomerLoyaltyCard> {
	/**
	 * Bundle keys read by parseExtras; SCAN_LENGTH is only tested for presence and its value is
	 * never read.
	 */
	private static final String SCAN_TITLE = "scanTitle";
	private static final String SCAN_DESCRIPTION = "scanDescription";
	private static final String BARCODE_TYPE = "barcodeType";
	private static final String SCAN_LENGTH = "scanLength";
	/**
	 * Request codes: MANUAL_REQUEST matches onActivityResult, RC_HANDLE_GMS is passed to the Play
	 * services error dialog.
	 */
	private static final int MANUAL_REQUEST = 7123;
	private static final int RC_HANDLE_GMS = 9001;

	private CameraSourcePreview mPreview;
	private GestureDetector mGestureDetector;
	/**
	 * Stays null until createCameraSource runs with the camera permission, and is set back to null
	 * if starting the preview throws IOException.
	 */
	private CameraSource mCameraSource;
	/**
	 * Set on the detector thread when a barcode is taken and cleared only by restartScanning, so
	 * frames in between are ignored.
	 */
	private boolean mProcessingScan;
	private BarcodeType mBarcodeType;
	private String mScanDescription;
	private String mScanTitle;
	/**
	 * Read by reflection after each successful start; stays null if that fails, which turns
	 * tap-to-focus off.
	 */
	private Camera mCamera;

	@Override
	public int getContentResourceID() {
		return R.layout.loyalty_card_scan_activity;
	}

	@Override
	public void parseExtras(Bundle extras) {
		super.parseExtras(extras);
		// The fields are assigned only when at least one key is present; otherwise they stay null
		// and onCreate falls back to the branded strings.
		if (extras.containsKey(SCAN_TITLE) || extras.containsKey(SCAN_DESCRIPTION) || extras.containsKey(BARCODE_TYPE)
				|| extras.containsKey(SCAN_LENGTH)) {
			mScanTitle = extras.getString(SCAN_TITLE);
			mScanDescription = extras.getString(SCAN_DESCRIPTION);
			String barcodeStr = extras.getString(BARCODE_TYPE);
			try {
				// A missing type makes valueOf throw on null and an unknown name throws too; both
				// are caught, leaving mBarcodeType null and showing an error.
				mBarcodeType = BarcodeType.valueOf(barcodeStr);
			} catch (Exception e) {
				ElrenoLogger.showGenericError(this, "Unable to parse format " + barcodeStr);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPreview = (CameraSourcePreview) findViewById(R.id.preview);
		// The progress indicator stays up until the background setup's onPostExecute hides it.
		showProgress();
		asyncInitBarcodeScanner();
		mGestureDetector = new GestureDetector(this, new CaptureGestureListener());

		TextView loyaltyScanTitle = (TextView) findViewById(R.id.loyaltyScanTitle);
		if (loyaltyScanTitle != null) {
			if (!TextUtils.isEmpty(mScanTitle)) {
				loyaltyScanTitle.setText(mScanTitle);
			} else {
				loyaltyScanTitle.setText(ResourceUtil.getBrandedStringByName(this, "loyalty_scan_title"));
			}
		}

		TextView loyaltyScanBody = (TextView) findViewById(R.id.loyaltyScanBody);
		if (loyaltyScanBody != null) {
			if (!TextUtils.isEmpty(mScanDescription)) {
				loyaltyScanBody.setText(mScanDescription);
			} else {
				loyaltyScanBody.setText(ResourceUtil.getBrandedStringByName(this, "loyalty_scan_body"));
			}
		}

		Button manualButton = (Button) findViewById(R.id.manualInputButton);
		if (manualButton != null) {
			// Logs an analytics event, then opens the manual screen; its result returns to
			// onActivityResult under MANUAL_REQUEST.
			manualButton.setOnClickListener((view) -> {
				FirebaseAnalyticsManager.getInstance(LoyaltyCardScanActivity.this).sendGAEvent(LoyaltyCardScanActivity.this, R.string.ga_add_loyalty_card_manual, ElrenoGACategory.PROFILE, 0);
				Intent barcodeImportActivityIntent = new Intent(getApplicationContext(), ManualInputActivity.class);
				startActivityForResult(barcodeImportActivityIntent, MANUAL_REQUEST);
			});
		}
	}

	private void asyncInitBarcodeScanner() {
		// Builds the detector and camera source on the thread pool rather than the main thread;
		// the result is the field itself, which is null when permission is missing.
		new AsyncTask<Void, Void, CameraSource>() {
			@Override
			protected CameraSource doInBackground(Void... voids) {
				createCameraSource();
				return mCameraSource;
			}

			@Override
			protected void onPostExecute(CameraSource cameraSource) {
				// Started only on a resumed screen: a paused one starts it in onResume, and a
				// destroyed one never again.
				if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
					startCameraSource();
				}
				// Hidden whether or not a source was built, so a denied permission does not leave
				// the spinner up.
				hideProgress();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// The gesture detector sees each touch first; only if it does not consume the event does
		// the default handling run.
		return mGestureDetector.onTouchEvent(e) || super.onTouchEvent(e);
	}

	private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Returning false while no camera was obtained lets the tap fall through unhandled.
			if (mCamera != null) {
				mCamera.autoFocus(null);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Creates the camera source.  Note that this uses a higher resolution in comparison to other detection examples
	 * to enable the barcode detector to detect small barcodes at long distances.
	 */
	private void createCameraSource() {
		// Without permission this returns early, leaving mCameraSource unchanged;
		// onRequestPermissionsResult reruns setup after a grant.
		if (!checkCameraPermission()) {
			return;
		}
		Context context = getApplicationContext();

		BarcodeDetector.Builder barcodeBuilder = new BarcodeDetector.Builder(context);
		// With no parsed barcode type, 0 is passed as the format mask.
		int barcodeFormat = mBarcodeType != null ? mBarcodeType.getBarcodeType() : 0;
		barcodeBuilder.setBarcodeFormats(barcodeFormat);
		BarcodeDetector barcodeDetector = barcodeBuilder.build();
		// This activity is the processor, so every frame's results come to receiveDetections.
		barcodeDetector.setProcessor(this);

		if (!barcodeDetector.isOperational()) {
			// Note: The first time that an app using the barcode or face API is installed on a device, GMS will
			// download a native library to the device in order to do detection.  Usually this completes before the app
			// is run for the first time.  But if that download has not yet completed, then the above call will not
			// detect any barcodes and/or faces.
			//
			// isOperational() can be used to check if the required native library is currently available.  The detector
			// will automatically become operational once the library download completes on device.
			@StringRes int messageId;
			// registerReceiver with a null receiver returns the current sticky broadcast, which is
			// non-null only while the device reports low storage.
			boolean hasLowStorage = registerReceiver(null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)) != null;
			if (hasLowStorage) {
				messageId = R.string.loyalty_low_storage_error;
			} else {
				messageId = R.string.loyalty_downloading_message;
			}
			// Posted to the main looper because this method runs on the AsyncTask thread.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(() -> ElrenoLogger.showInfo(this, messageId));
		}

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		// The preview is requested as a square of the longer screen side, e.g. a 1080×2340 screen
		// asks for 2340×2340.
		int screenLongerSize = Math.max(screenWidth, screenHeight);

		CameraSource.Builder builder = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
				.setFacing(CameraSource.CAMERA_FACING_BACK)
				.setRequestedPreviewSize(screenLongerSize, screenLongerSize)
				.setRequestedFps(15.0f)
				.setAutoFocusEnabled(true);

		mCameraSource = builder.build();
	}

	private boolean checkCameraPermission() {
		// Returns true when granted; otherwise it prompts now and also makes a tap on the preview
		// prompt again.
		boolean hasCameraPermission = PermissionChecker.checkCallingOrSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
		if (!hasCameraPermission) {
			// Until permission is granted, tapping the preview asks again. The request code must
			// match onRequestPermissionsResult.
			mPreview.setOnClickListener(view -> PermissionsUtil
					.showPermissionsRequestMessage(this, Manifest.permission.CAMERA, R.string.camera_permission_message_barcode_scanner,
					  PermissionsUtil.CAMERA_REQUEST_CODE));

			PermissionsUtil
					.showPermissionsRequestMessage(this, Manifest.permission.CAMERA, R.string.camera_permission_message_barcode_scanner,
					  PermissionsUtil.CAMERA_REQUEST_CODE);
			return false;
		}
		return true;
	}

	/**
	 * Restarts the camera.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Before the background setup finishes mCameraSource is null, so only the Play services
		// check runs here and onPostExecute does the start later.
		startCameraSource();
	}

	/**
	 * Stops the camera.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mPreview != null) {
			// Stops the preview but keeps the camera source so onResume can restart it.
			mPreview.stop();
		}
	}

	/**
	 * Releases the resources associated with the camera source, the associated detector, and the
	 * rest of the processing pipeline.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPreview != null) {
			mPreview.release();
		}
	}

	/**
	 * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
	 * (e.g., because onResume was called before the camera source was created), this will be called
	 * again when the camera source is created.
	 */
	private void startCameraSource() throws SecurityException {
		// check that the device has play services available.
		int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
				  getApplicationContext());
		// The error dialog is shown but execution continues, so the start is still attempted.
		if (code != ConnectionResult.SUCCESS) {
			Dialog dlg =
					  GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
			dlg.show();
		}

		if (mCameraSource != null) {
			try {
				// On IOException the source is released and nulled, so later resumes skip the
				// start.
				mPreview.start(mCameraSource);
				// Read only after the preview has started, so the camera the source opened can be
				// found.
				mCamera = getCamera(mCameraSource);
				if (mCamera != null) {
					Camera.Parameters params = mCamera.getParameters();
					// When continuous-video focus is unsupported, the mode becomes FOCUS_MODE_AUTO
					// and the user is told to tap, which onSingleTapConfirmed turns into an
					// autoFocus call.
					if (params != null && !mCamera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
						mCamera.setParameters(params);
						ElrenoLogger.showInfo(LoyaltyCardScanActivity.this, R.string.loyalty_scan_tap_focus_message);
					}
				}
			} catch (IOException e) {
				mCameraSource.release();
				mCameraSource = null;
			}
		}
	}

	/**
	 * Finds the first declared field of type Camera in CameraSource, makes it accessible and
	 * returns its value. It returns null when there is no such field, when the field is null or
	 * when access fails; the loop never inspects a second Camera field.
	 */
	public static Camera getCamera(CameraSource cameraSource) {
		Field[] declaredFields = CameraSource.class.getDeclaredFields();

		for (Field field : declaredFields) {
			if (field.getType() == Camera.class) {
				field.setAccessible(true);
				try {
					Camera camera = (Camera) field.get(cameraSource);
					if (camera != null) {
						return camera;
					}

					return null;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

				break;
			}
		}

		return null;
	}

	@Override
	public void receiveDetections(Detector.Detections<Barcode> detections) {
		final SparseArray<Barcode> barcodes = detections.getDetectedItems();
		// The flag is checked and set on the detector thread before posting, so later frames are
		// dropped until restartScanning clears it.
		if (barcodes.size() > 0 && !mProcessingScan) {
			mProcessingScan = true;
			// Only the first detected item is used, found through keyAt(0).
			final Barcode barcode = barcodes.get(barcodes.keyAt(0));
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(() -> {
				showProgress();
				ElrenoLogger.showInfo(this, R.string.loyalty_scan_processing);
				RetrofitLoyaltyService loyaltyService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(LoyaltyCardScanActivity.this, RetrofitLoyaltyService.class );
				// The barcode's raw value is sent as a card-number alias for the current account;
				// enqueue delivers the outcome to onResponse or onFailure on the main thread.
				CustomerLoyaltyCard request = new CustomerLoyaltyCard(LoyaltyAliasTypeCode.CARD_NUMBER, null, barcode.rawValue);
				Call<CustomerLoyaltyCard> call = loyaltyService.createLoyaltyCard(AccountManager.getInstance().getAccount().id, request);
				call.enqueue(this);
			});
		}
	}

	@Override
	public void onResponse(Call<CustomerLoyaltyCard> call, Response<CustomerLoyaltyCard> response) {
		if (response.isSuccessful()) {
			CustomerLoyaltyCard body = response.body();
			cardSuccessfullyAdded(body);
		} else if (response.code() == 409) {
			ElrenoLogger.showPrettyError(this, response, R.string.loyalty_scan_connections_exceeded);
			finish();
		} else if (response.code() == 404) {
			ElrenoLogger.showDebugMessage(this, response);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.loyalty_error_dialog_message);
			builder.setPositiveButton(R.string.loyalty_error_dialog_action_tryagain, (dialog, which) -> {
				restartScanning();
			});
			builder.setNegativeButton(R.string.loyalty_error_dialog_action_cancel, (dialog, which) -> finish());
			builder.setOnCancelListener((dialog) -> restartScanning());
			AlertDialog dialog = builder.show();
			dialog.setCanceledOnTouchOutside(false);
		} else {
			// Any other status goes through onFailure with a null throwable, showing the generic
			// error and resuming scanning.
			ElrenoLogger.showDebugMessage(this, response);
			onFailure(call, null);
		}
	}

	/**
	 * Shared by the scan path and the manual path; appends the card to the in-memory account's
	 * list before closing.
	 */
	private void cardSuccessfullyAdded(CustomerLoyaltyCard body) {
		ElrenoLogger.showSuccess(this, R.string.loyalty_connected_success);
		AccountManager.getInstance().getAccount().customerLoyaltyCards.add(body);

		finish();
	}

	@Override
	public void onFailure(Call<CustomerLoyaltyCard> call, Throwable t) {
		ElrenoLogger.showGenericError(this, t);
		restartScanning();
	}

	private void restartScanning() {
		// Clearing the flag lets the next detected frame start a new request; the preview keeps
		// running throughout.
		mProcessingScan = false;
		hideProgress();
	}

	@Override
	public void release() {
		// does nothing; needed only to meet the Processor interface
	}

	/**
	 * Callback for onActivityResult
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MANUAL_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				// RESULT_OK expects the created card under the "loyalty" extra.
				CustomerLoyaltyCard card = data.getParcelableExtra("loyalty");
				cardSuccessfullyAdded(card);
			} else if (resultCode == 42) {
				finish();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PermissionsUtil.CAMERA_REQUEST_CODE) {
			// Permissions and grantResults are read in parallel; a camera grant removes the
			// re-prompt tap listener and reruns the background setup.
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
				if (permission.equals(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					mPreview.setOnClickListener(null);
					asyncInitBarcodeScanner();
				}
			}
		}
	}
}
