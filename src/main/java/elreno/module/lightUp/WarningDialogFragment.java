/*
 * Alert dialog that shows the config's warning message with OK and Cancel buttons and reports the
 * answer to the host through OnWarningResponded. OK stores the accepted flag in ElrenoSettings
 * before calling onWarningAccepted, so the host skips the dialog on later visits. Cancel, back
 * press and an outside tap all lead to onWarningDeclined.
 */
package elreno.module.lightUp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.melrera.elreno.core.R;

import java.util.Objects;

import elreno.module.main.ElrenoLogger;
import elreno.setting.ElrenoSettings;
import elreno.view.dialog.BaseElrenoDialogFragment;

/**
 * Shows warning dialog when opening the light up dialog. Calls listener when accepting or declining given warning.
 */
public class WarningDialogFragment extends BaseElrenoDialogFragment {

    private LightUpConfig mConfig;
    /**
     * Set only when the attaching context implements OnWarningResponded.
     */
    private OnWarningResponded mWarningListener;

    public static WarningDialogFragment newInstance(@NonNull LightUpConfig config) {
        WarningDialogFragment fragment = new WarningDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(LightUpActivity.CONFIG_KEY, config);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void parseArguments() {
        // Without arguments mConfig stays null and no error is shown.
        if (getArguments() == null) {
            return;
        }
        if (getArguments().containsKey(LightUpActivity.CONFIG_KEY)) {
            mConfig = getArguments().getParcelable(LightUpActivity.CONFIG_KEY);
        } else {
            ElrenoLogger.showGenericError(getContext(), "No valid config passed to warning dialog");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnWarningResponded) {
            mWarningListener = (OnWarningResponded) context;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Dismissing by back press or an outside tap counts as declining, which makes
        // LightUpActivity finish.
        mWarningListener.onWarningDeclined();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = mConfig.getWarningMessage();

        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builder.setMessage(message);
        builder.setTitle(R.string.light_up_warning_title);
        builder.setPositiveButton(R.string.dialog_positive_ok, (dialog, which) -> {
            // The flag is stored before the callback so the warning is already marked accepted
            // when the host moves on.
            ElrenoSettings.INSTANCE.setLightUpActivityWarningPrompt(getContext(), true);
            mWarningListener.onWarningAccepted();
        });
        builder.setNegativeButton(R.string.dialog_negative_cancel, (dialog, which) -> {
            mWarningListener.onWarningDeclined();
        });

        return builder.show();
    }
}
