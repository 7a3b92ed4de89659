/*
 * The fragment receives the failure as a serializable argument through newInstance. onCreateDialog
 * builds an alert whose message comes from generateErrorMessage. Cancel finishes the host activity
 * and retry launches StartupActivity and finishes the host. A Details button showing the raw error
 * is added only when the debug messages setting is on. generateErrorMessage also sends an
 * analytics event for the chosen category, so one is sent each time the dialog is created.
 */
package elreno.module.main.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.melrera.elreno.core.R;

import java.net.UnknownHostException;

import elreno.domain.ElrenoGACategory;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.main.StartupActivity;
import elreno.module.main.ElrenoLogger;
import elreno.service.ElrenoError;
import elreno.setting.ElrenoSettings;
import elreno.view.dialog.BaseElrenoDialogFragment;

/**
 * A modal shown when the app fails to initialize, offering to retry.
 * <p/>
 * The message depends on whether it was a server, network or other error.
 */
public class ElrenoInitializeErrorDialog extends BaseElrenoDialogFragment {

    private static final String ERROR_KEY = "error";

    public static final String TAG = "initErrorDialog";

    /**
     * Passing the throwable through arguments keeps it available when the fragment is recreated.
     */
    public static ElrenoInitializeErrorDialog newInstance(Throwable throwable) {
        Bundle args = new Bundle();
        args.putSerializable(ERROR_KEY, throwable);

        ElrenoInitializeErrorDialog theFragment = new ElrenoInitializeErrorDialog();
        theFragment.setArguments(args);
        return theFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null error here is reported as a server error by generateErrorMessage.
        Throwable theError = (Throwable) getArguments().getSerializable(ERROR_KEY);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_initalize_dialog_error_title);
        builder.setMessage(generateErrorMessage(theError));
        // Cancel closes the whole host activity, not just the dialog.
        builder.setNegativeButton(R.string.dialog_action_cancel, (dialog, which) -> getActivity().finish());

        if (ElrenoSettings.INSTANCE.getShowDebugMessages(getContext())) {
            builder.setNeutralButton("Details", (dialog, which) -> ElrenoLogger.showDebugMessage(getActivity(), theError));
        }

        // Retry restarts the startup flow in a new activity and finishes the current one.
        builder.setPositiveButton(R.string.dialog_action_retry, (dialog, which) -> {
            startActivity(new Intent(getActivity(), StartupActivity.class));
            getActivity().finish();
        });

        Dialog result = builder.create();

        // Dialog buttons only exist once the dialog is shown, so the long click handler is
        // attached in the show listener.
        result.setOnShowListener(dialog -> {
            Button cancelButton = ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE);
            if (cancelButton != null) {
                cancelButton.setOnLongClickListener(ElrenoInitializeErrorDialog.this::onButtonLongClick);
            }
        });

        return result;
    }

    /**
     * Picks the message and logs a matching analytics event. A null error or an ElrenoError with
     * code 500 or above maps to the server message; for example 503 gives server error and 404
     * gives timeout/unknown. UnknownHostException maps to no network, and anything else maps to
     * timeout/unknown.
     */
    private int generateErrorMessage(Throwable throwable) {
        int resId;
        FirebaseAnalyticsManager firebaseAnalyticsManager = FirebaseAnalyticsManager.getInstance(getContext());
        if (throwable == null) {
            firebaseAnalyticsManager.sendGAEvent(getContext(), R.string.ga_app_init_server_error, ElrenoGACategory.ERROR, R.string.app_initialize_server_error);
            resId = R.string.app_initialize_server_error;
        } else if (throwable instanceof ElrenoError) {
            if (((ElrenoError) throwable).getCode() >= 500) {
                firebaseAnalyticsManager.sendGAEvent(getContext(), R.string.ga_app_init_server_error, ElrenoGACategory.ERROR, R.string.app_initialize_server_error);
                resId = R.string.app_initialize_server_error;
            } else {
                firebaseAnalyticsManager.sendGAEvent(getContext(), R.string.ga_app_init_timeout, ElrenoGACategory.ERROR, R.string.app_initialize_timeout_unknown);
                resId = R.string.app_initialize_timeout_unknown;
            }
        } else if (throwable instanceof UnknownHostException) {
            firebaseAnalyticsManager.sendGAEvent(getContext(), R.string.ga_app_init_network_error, ElrenoGACategory.ERROR, R.string.app_initialize_no_network);
            resId = R.string.app_initialize_no_network;
        } else {
            firebaseAnalyticsManager.sendGAEvent(getContext(), R.string.ga_app_init_timeout, ElrenoGACategory.ERROR, R.string.app_initialize_timeout_unknown);
            resId = R.string.app_initialize_timeout_unknown;
        }
        return resId;
    }

    private boolean onButtonLongClick(View view) {
        // Consumes the long click
        return true;
    }
}
