package elreno.module;

import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import elreno.module.main.ElrenoLogger;

/**
 * Base of the content screens. Adds a refresh hook and the Play services check that push needs on
 * top of the ElrenoActivity shell.
 */
public abstract class ModuleActivity extends ElrenoActivity {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Reloads the screen's content. Screens that can refresh override it; the base does nothing.
     */
    public void update() {
    }

    /**
     * Returns whether Google Play services can be used. When the user can fix the problem (missing,
     * outdated or disabled services), the system dialog to do so is shown.
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        if (apiAvailability.isUserResolvableError(resultCode)) {
            Dialog errorDialog = apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
            if (errorDialog != null && !isFinishing()) {
                errorDialog.show();
            }
        } else {
            ElrenoLogger.showDebugMessage(this, "Google Play services are not supported on this device: "
                    + apiAvailability.getErrorString(resultCode));
        }
        return false;
    }
}
