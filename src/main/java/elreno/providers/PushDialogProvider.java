/*
 * Asks the user whether to receive push notifications and records the answer through the push
 * manager. Nothing is shown unless Play Services are available and the user has neither answered
 * before nor opted out. Declining or cancelling the dialog opts out. Accepting opts in behind a
 * progress indicator; if that request fails, a retry dialog appears, and refusing it opts out.
 */
package elreno.providers;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;

import com.melrera.elreno.core.R;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.manager.NewPushManager;
import elreno.module.ModuleActivity;
import elreno.module.main.ElrenoLogger;
import elreno.service.retrofit.callback.ElrenoEmptyRetrofitCallback;
import elreno.setting.ElrenoSettings;

/**
 * Shows the push opt in dialog and opts the user in or out depending on the answer.
 */
public class PushDialogProvider {

    public static void showPushDialogIfNotOptedOut(ModuleActivity activity) {

        if (activity.checkPlayServices()) {

            NewPushManager pushManager = NewPushManager.getInstance(activity);

            // Either stored flag skips the prompt; the opt-out check runs only when no answer is
            // stored.
            if (ElrenoSettings.INSTANCE.hasAnsweredPushSettings(activity)) {
                return;
            }

            if (ElrenoSettings.INSTANCE.hasOptedOutPush(activity)) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(R.string.push_opt_in_dialog_message);
            builder.setTitle(R.string.push_opt_in_dialog_title);
            builder.setNegativeButton(R.string.push_opt_out_action,
                    (dialog, which) -> pushManager.optOut(activity, new ElrenoEmptyRetrofitCallback()));
            builder.setPositiveButton(R.string.push_opt_in_action, (dialog, which) -> {
                activity.showProgress();
                Callback<ResponseBody> callback;

                // The failure dialog is built up front so the callback below and the dialog's own
                // retry button can share it along with the same callback.
                AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(activity);

                errorDialogBuilder.setMessage(R.string.push_initial_opt_in_failed_dialog_message);
                errorDialogBuilder.setTitle(R.string.push_initial_opt_in_failed_dialog_title);

                AlertDialog failDialog = errorDialogBuilder.create();

                // Success hides the progress indicator. Failure leaves it shown until the user
                // picks a button on the failure dialog.
                callback = new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        activity.hideProgress();
                        ElrenoLogger.showSuccess(activity, R.string.profile_update_success);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        //in case the user closes app before failure is complete
                        if (activity != null && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                            ElrenoLogger.showDebugMessage(activity, t);
                            failDialog.show();
                        }
                    }
                };

                // Retrying reuses the same callback, so a repeated failure shows this same dialog
                // again.
                failDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.dialog_positive_yes), (dialog1, which1) -> pushManager.optIn(activity, callback));
                failDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.dialog_negative_no), (dialog1, which1) -> {
                    activity.hideProgress();
                    ElrenoLogger.showPrettyError(activity, R.string.push_initial_opt_in_failed);
                    pushManager.optOut(activity, new ElrenoEmptyRetrofitCallback());
                });
                pushManager.optIn(activity, callback);
            });
            // Dismissing the dialog without choosing, for example with the back button, counts as
            // declining.
            builder.setOnCancelListener(dialog -> {
                pushManager.optOut(activity, new ElrenoEmptyRetrofitCallback());
            });
            builder.create().show();
        }
    }
}
