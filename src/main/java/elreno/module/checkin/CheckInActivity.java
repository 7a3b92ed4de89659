/*
 * Checks the user in at an event using the device location. Once fine location permission is held
 * and the location settings check passes, the activity receives live location updates in
 * onChanged. It waits for a fix no worse than the accuracy threshold, or until the counter field
 * reaches the timeout, and then posts a check-in to the Fan360 service. Control runs from onCreate
 * or onStart (or the permission result) through checkUserLocationSettings, onChanged and
 * validateUserEventCheckIn, ending in either the auto check-in prompt or finishCheckInProcess.
 * Most failures show an error and finish the activity.
 */
package elreno.module.checkin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.google.android.gms.common.api.ResolvableApiException;
import com.melrera.fan360.error.Fan360Error;
import com.melrera.fan360.error.Fan360ErrorField;
import com.melrera.fan360.error.Fan360ErrorType;
import com.melrera.fan360.error.Fan360FieldErrorType;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.CheckIn;
import com.melrera.elreno.fan360.enums.OptInChannelTypeCode;
import com.melrera.elreno.fan360.enums.OptInValueTypeCode;
import com.melrera.elreno.fan360.organization.UserLocation;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

import elreno.domain.ElrenoGACategory;
import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.manager.location.LocalLocationManager;
import elreno.module.ElrenoActivity;
import elreno.module.checkin.journal.JournalPageActivity;
import elreno.module.main.ElrenoLogger;
import elreno.service.ElrenoError;
import elreno.service.retrofit.RetrofitCheckinService;
import elreno.service.retrofit.callback.ElrenoRetrofitErrorCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.setting.ElrenoSettings;
import elreno.util.PermissionsUtil;

/**
 * Checks the user in to the event given in the {@link #EVENT_ID} extra using the device location.
 *
 * After a successful check-in the user may be asked whether to enable auto check-in.
 * Accepting opts in, declining or cancelling the dialog opts out; either way the prompt is not shown again.
 * If the {@link #FAN_JOURNAL} extra is set, the journal page of the check-in is opened afterwards.
 */
public class CheckInActivity extends ElrenoActivity implements Observer<Location> {

    /**
     * Extra key for the event id, which is sent as the event of the check-in body.
     */
    public static final String EVENT_ID = "eventId";
    /**
     * Extra key accepted either as a boolean or as a string such as "true".
     */
    public static final String FAN_JOURNAL = "fanJournal";

    /**
     * Compared with Location.getAccuracy(), a radius in meters, so a fix of 25 or less is accepted
     * at once.
     */
    private static final int LOCATION_ACCURACY_THRESHOLD = 25;
    // Number of location updates to wait for an accurate fix
    private static final int LOCATION_TIMEOUT = 5;

    /**
     * Passed to startResolutionForResult and matched in onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 3730;

    /**
     * Stays null if the extra is missing, and is then sent as null.
     */
    private String mEventId;

    /**
     * Cleared once the journal has been opened so it is started only once.
     */
    private boolean mRedirectFanJournal = false;

    /**
     * Counts rejected location updates and is never reset. After 5 rejections it reaches
     * LOCATION_TIMEOUT, so the sixth update is used whatever its accuracy.
     */
    private int counter = 0;


    @Override
    public void parseExtras(Bundle arguments) {
        super.parseExtras(arguments);
        if (arguments != null) {
            if (arguments.containsKey(EVENT_ID))
                mEventId = arguments.getString(EVENT_ID);
            // If the value is a real boolean, getBoolean returns it. If it was stored as a string,
            // getBoolean returns the default, which is the string parsed with Boolean.valueOf, so
            // "true" in any case gives true and anything else gives false.
            if (arguments.containsKey(FAN_JOURNAL))
                mRedirectFanJournal = arguments.getBoolean(FAN_JOURNAL, Boolean.valueOf(arguments.getString(FAN_JOURNAL)));
        }
    }

    @Override
    public int getContentResourceID() {
        // The only content is a loading indicator; the user sees nothing else until a dialog or a
        // message appears.
        return R.layout.default_loading_icon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the permission check so updates that start later still reach
        // onChanged; LiveData delivers them only while this activity is started.
        LocalLocationManager.INSTANCE.getLiveLocation().observe(this, this);

        // Without permission, onStart skips the flow, and it resumes only from
        // onRequestPermissionsResult.
        if (!PermissionsUtil.hasFineLocationPermission(this)) {
            // This request code must match the check in onRequestPermissionsResult.
            PermissionsUtil.showPermissionsRequestMessage(this, Manifest.permission.ACCESS_FINE_LOCATION, R.string.location_permission_message_checkin, PermissionsUtil.LOCATION_REQUEST_CODE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the settings check and the location updates every time the activity becomes
        // visible again, because onStop removed them.
        if (PermissionsUtil.hasFineLocationPermission(this)) {
            showProgressDelay();
            checkUserLocationSettings();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                // The result code is not checked: the settings are checked again, so a declined
                // dialog leads back to the failure path.
                checkUserLocationSettings();
                break;
        }
    }

    @SuppressLint("MissingPermission")
    private void checkUserLocationSettings() {
        LocalLocationManager.INSTANCE.checkUserSettings(
            this,
            locationSettingsResponse -> {
                // Permission is checked again because this callback runs asynchronously, after the
                // check in onStart.
                if (PermissionsUtil.hasFineLocationPermission(this))
                    LocalLocationManager.INSTANCE.getLocationUpdates(this); // Start Listen Location
            },
            e -> {
                // Resolvable failures show the settings dialog. Any other failure shows an error
                // and closes the activity.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        resolvable.startResolutionForResult((CheckInActivity.this),
                                REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // A resolution dialog that cannot be launched is treated as fatal for this
                        // check-in.
                        sendEx.printStackTrace();
                        ElrenoLogger.showGenericError(getApplicationContext(), sendEx);
                        finish();
                    }
                } else {
                    ElrenoLogger.showGenericError(getApplicationContext(), e);
                    finish();
                }
            });
    }

    /**
     * Sends a check-in for the event with the current user location.
     *
     * @param currentLocation may be null, in which case an error is shown and the activity finishes.
     */
    private void validateUserEventCheckIn(Location currentLocation) {

        // Null arrives here from onChanged when the timeout is reached and the latest update
        // carried no location.
        if (currentLocation == null) {
            ElrenoLogger.showPrettyError(getApplicationContext(), R.string.location_not_found_checkin);
            finish();
            return;
        }

        UserLocation userLocation = new UserLocation();
        // Location.getTime() is milliseconds since the epoch.
        userLocation.timestamp = new Date(currentLocation.getTime());
        userLocation.hAccuracy = currentLocation.getAccuracy();
        userLocation.latitude = currentLocation.getLatitude();
        userLocation.longitude = currentLocation.getLongitude();

        CheckIn checkInData = new CheckIn(mEventId, userLocation);

        RetrofitCheckinService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitCheckinService.class);

        // The request is asynchronous; Retrofit on Android runs these callbacks on the main
        // thread, so they can touch the UI and finish the activity.
        service.createFanCheckin(AuthenticationManager.getInstance().getAuthenticatedCustomerId(this), checkInData).enqueue(new ElrenoRetrofitErrorCallback<CheckIn.CheckInResponse>(this) {
            @Override
            protected void onSuccess(Call<CheckIn.CheckInResponse> call, Response<CheckIn.CheckInResponse> response) {

                // The prompt is shown only if the server reports auto check-in for this event, the
                // account has no AUTO_CHECKIN opt-in or has it set to false, and the prompt was
                // not dismissed before. For example, with an opt-in of false and no dismissal, the
                // prompt is shown.
                Account account = AccountManager.getInstance().getAccount();
                //After checkin, if needed, put a question on auto checkin or finish
                if (response.body().hasAutoCheckIn &&
                    (!account.hasOptInByType(OptInChannelTypeCode.AUTO_CHECKIN) ||
                    (account.hasOptInByType(OptInChannelTypeCode.AUTO_CHECKIN) && !account.getOptInByType(OptInChannelTypeCode.AUTO_CHECKIN).optInValue.key.getBoolean())) &&
                    !ElrenoSettings.INSTANCE.getAutoCheckInDismissedPrompt(getBaseContext())) {
                    promptAutoCheckIn(response.body().id);
                } else {
                    finishCheckInProcess(response.body().id);
                }
                // Shown in both branches, while the dialog is open or as the activity finishes.
                ElrenoLogger.showSuccess(getApplicationContext(), R.string.location_event_checkin_success);
            }

            @Override
            public void onFailure(Call<CheckIn.CheckInResponse> call, Throwable t) {
                // Only an ElrenoError that carries a Fan360Error gets the typed handling; anything
                // else falls through to the generic error.
                if (t instanceof ElrenoError && ((ElrenoError) t).getFan360Error() != null) {
                    Fan360Error error = ((ElrenoError) t).getFan360Error();
                    // A VALIDATION error shows the server message and finishes. For
                    // CONSTRAINT_VIOLATION, the first field with a constraint violation and a
                    // non-empty id is taken as the id of the existing check-in, so the journal can
                    // still be opened.
                    if (error.type == Fan360ErrorType.CONSTRAINT_VIOLATION || error.type == Fan360ErrorType.VALIDATION) {
                        if (error.type == Fan360ErrorType.VALIDATION) {
                            ElrenoLogger.showPrettyError(getApplicationContext(), error.message);
                            finish();
                        } else {
                            for (Fan360ErrorField field : error.fields) {
                                if (field.errorType.equals(Fan360FieldErrorType.CONSTRAINT_VIOLATION) && !field.id.isEmpty()) {
                                    ElrenoLogger.showPrettyError(getApplicationContext(), error.message);
                                    // Used to get to Journal Page anyway
                                    finishCheckInProcess(field.id);
                                    return;
                                }
                            }
                            // No field qualified, so the violation is reported like any other
                            // failure.
                            ElrenoLogger.showGenericError(getApplicationContext(), t);
                            finish();
                        }
                        return;
                    }
                }
                ElrenoLogger.showGenericError(getApplicationContext(), t);
                finish();
            }
        });
    }

    /**
     * Creates the alert dialog asking whether to enable auto check-in, with buttons to accept or decline it.
     */
    private void promptAutoCheckIn(String checkInId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.checkin_auto_alert_message);
        builder.setTitle(R.string.checkin_auto_alert_title);
        // Each of the three outcomes records the choice, logs an analytics event and finishes;
        // cancelling the dialog counts as declining.
        builder.setPositiveButton(R.string.checkin_auto_alert_positive, (dialog, id) -> {
            handleAccountOptIn(OptInValueTypeCode.TRUE, checkInId);
            FirebaseAnalyticsManager.getInstance(this).sendGAEvent(this, R.string.ga_auto_checkin_opt_in, ElrenoGACategory.PROFILE, 0);
        });
        builder.setNegativeButton(R.string.checkin_auto_alert_negative, (dialog, id) -> {
            handleAccountOptIn(OptInValueTypeCode.FALSE, checkInId);
            FirebaseAnalyticsManager.getInstance(this).sendGAEvent(this, R.string.ga_auto_checkin_opt_out, ElrenoGACategory.PROFILE, 0);
        });
        builder.setOnCancelListener(dialog -> {
            handleAccountOptIn(OptInValueTypeCode.FALSE, checkInId);
            FirebaseAnalyticsManager.getInstance(this).sendGAEvent(this, R.string.ga_auto_checkin_opt_out, ElrenoGACategory.PROFILE, 0);
        });
        builder.show();
    }

    private void handleAccountOptIn(OptInValueTypeCode optInValueTypeCode, String checkInId) {
        AccountManager accountManager = AccountManager.getInstance();
        Account account = accountManager.getAccount();
        // The opt-in is updated on the account and saved through updateAccount. The dismissed flag
        // is then set whatever the choice, so the prompt is not shown again.
        account.setOptInByType(OptInChannelTypeCode.AUTO_CHECKIN, optInValueTypeCode);
        accountManager.updateAccount(this, account);
        ElrenoSettings.INSTANCE.setAutoCheckInDismissedPrompt(this, true);
        finishCheckInProcess(checkInId);
    }

    private void finishCheckInProcess(String checkInId) {
        if (mRedirectFanJournal) {
            Intent journalIntent = new Intent(this, JournalPageActivity.class);
            // "journalId" is the same key as JournalPageFragment.JOURNAL_ID.
            journalIntent.putExtra("journalId", checkInId);
            startActivity(journalIntent);
            mRedirectFanJournal = false;
        }
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Updates stop while the activity is hidden and are requested again by onStart; the
        // counter keeps its value.
        LocalLocationManager.INSTANCE.removeLocationUpdates(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && requestCode == PermissionsUtil.LOCATION_REQUEST_CODE) {
            // location-related permission granted?
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granting restarts the flow that onStart skipped. Other request codes and empty
                // result arrays are ignored here.
                showProgress();
                checkUserLocationSettings();
            } else {
                ElrenoLogger.showInfo(this, R.string.location_permission_message_checkin);
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onChanged(@Nullable Location location) {
        // A good fix is accepted, or, once the timeout is reached, whatever arrived, including
        // null.
        if ((location != null && location.getAccuracy() <= LOCATION_ACCURACY_THRESHOLD) || counter >= LOCATION_TIMEOUT) {
            validateUserEventCheckIn(location);
        } else {
            // Another update is requested after each rejected fix, and the counter moves toward
            // the timeout.
            if (PermissionsUtil.hasFineLocationPermission(this))
                LocalLocationManager.INSTANCE.getLocationUpdates(this);
            counter++;
        }
    }
}
