/*
 * Asks for Android runtime permissions on behalf of an Activity or a Fragment, and checks calendar
 * and location grants. Overloads that take a single permission wrap it in a one-element array, and
 * those without a fragment pass null. Every path reaches the array-based
 * showPermissionsRequestMessage. That method either shows a snackbar whose OK button calls
 * requestPermissions, or calls requestPermissions right away when Android reports no rationale is
 * due. Results come back to the Activity or Fragment callback tagged with the request code passed
 * in.
 */
package elreno.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.melrera.elreno.core.R;

import java.util.Arrays;

import elreno.module.main.ElrenoLogger;

public class PermissionsUtil {

    /**
     * Request codes handed to the permission request and returned in the result callback, so a
     * caller can tell which request a result belongs to.
     */
    public static final int IMAGE_PICKER_REQUEST_CODE = 1099;
    public static final int STORAGE_REQUEST_CODE = 1042;
    public static final int CAMERA_REQUEST_CODE = 1043;
    public static final int CALENDAR_REQUEST_CODE = 1045;
    public static final int LOCATION_REQUEST_CODE = 1046;
    
    public static void showPermissionsRequestMessage(Activity activity, String permission,
                                                     int messageId, int requestCode) {
        showPermissionsRequestMessage(null, activity, permission, messageId, requestCode);
    }

    public static void showPermissionsRequestMessage(Activity activity, String[] permissions,
                                                     int messageId, int requestCode) {
        showPermissionsRequestMessage(null, activity, permissions, messageId, requestCode);
    }

    /**
     * With a non-null fragment the result goes to the fragment's callback; with a null fragment it
     * goes to the activity's.
     */
    public static void showPermissionsRequestMessage(Fragment fragment, Activity activity,
                                                     String[] permissions, int messageId,
                                                     int requestCode) {
        // A rationale is shown when Android reports one is due for at least one requested
        // permission. Otherwise the system dialog is requested directly.
        if (shouldShowRequestPermissionRationale(activity, permissions)) {
            // The white span covers the whole message, so the text stays white whatever the
            // snackbar theme's text colour is.
            final ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);
            final SpannableStringBuilder spannableMessage = new SpannableStringBuilder(activity.getString(messageId));
            spannableMessage.setSpan(colorSpan, 0, spannableMessage.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // Tapping OK is the only path from the rationale to the actual request. If the
            // snackbar is dismissed another way, nothing is requested.
            final View.OnClickListener listener = view ->
                    requestPermissions(fragment, activity, permissions, requestCode);
            // Anchored to the activity's content view and shown indefinitely, so it stays until
            // the user acts on it.
            final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),
                    spannableMessage, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("OK", listener);
            snackbar.show();
        } else {
            requestPermissions(fragment, activity, permissions, requestCode);
        }
    }

    private static boolean shouldShowRequestPermissionRationale(final Activity activity,
                                                                final String[] permissions) {
        // anyMatch returns false for an empty array, so an empty request skips the rationale.
        return Arrays.stream(permissions).anyMatch(permission ->
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
    }

    public static void showPermissionsRequestMessage(Fragment fragment, Activity activity,
                                                     String permission, int messageId,
                                                     int requestCode) {
        showPermissionsRequestMessage(fragment, activity, new String[] {permission}, messageId, requestCode);
    }

    public static void requestPermissions(Fragment fragment, Activity activity, String[] permissions,
                                             int requestCode) {
        // A Fragment request needs the fragment as receiver, because the activity route would
        // deliver the result to the activity.
        if (fragment == null) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    public static void requestPermissions(Fragment fragment, Activity activity, String permission,
                                             int requestCode) {
        requestPermissions(fragment, activity, new String[] {permission}, requestCode);
    }

    /**
     * Returns true only when both WRITE_CALENDAR and READ_CALENDAR are granted. showErrorMessage
     * controls whether the user also sees the add-to-calendar error on failure.
     */
    public static boolean checkCalendarPermissionsAndShowError(final Context context,
                                                              final boolean showErrorMessage) {
        // Calendar permissions logic
        if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (showErrorMessage) {
                ElrenoLogger.showPrettyError(context, context.getString(R.string.calendar_permissions_add_error));
            }
            return false;
        }
    }

    public static void showCalendarPermissionsRequest(final Activity activity) {
        // Asks for both calendar permissions in one request under CALENDAR_REQUEST_CODE, with the
        // calendar rationale text.
        showPermissionsRequestMessage(activity, new String[]
                {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR},
                R.string.calendar_permission_message, CALENDAR_REQUEST_CODE);
    }

    public static boolean hasFineLocationPermission(final Context context) {
        // Checks only ACCESS_FINE_LOCATION, so an app holding just coarse location gets false.
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
