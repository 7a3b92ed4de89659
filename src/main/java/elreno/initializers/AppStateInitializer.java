package elreno.initializers;

import android.content.Context;

import elreno.ElrenoConfig;
import elreno.manager.AuthenticationManager;
import elreno.manager.NewPushManager;
import elreno.util.NotificationUtil;
import elreno.util.PermissionsUtil;

/**
 * Once-per-process set-up that has no Application class to run it. Every activity calls
 * initialize on creation; only the first call does the work.
 */
public class AppStateInitializer {
    private static boolean sInitialized = false;

    public static synchronized void initialize(Context context) {
        if (sInitialized) {
            return;
        }
        sInitialized = true;
        Context appContext = context.getApplicationContext();

        // A notification posted on API 26+ to a channel that does not exist is not shown.
        NotificationUtil.setupNotificationChannels(appContext);

        // Creating the push manager registers the device again, so a member who is already
        // signed in keeps a current registration.
        if (ElrenoConfig.hasPush() && AuthenticationManager.getInstance().isAuthenticated(appContext)) {
            NewPushManager.getInstance(appContext);
        }

        // Start-up only initializes location right after a fresh grant, so a permission granted
        // on an earlier run is picked up here.
        if (PermissionsUtil.hasFineLocationPermission(appContext)) {
            ElrenoLocationInitializer.initialize(appContext);
        }
    }
}
