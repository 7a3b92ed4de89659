package elreno.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import elreno.module.ElrenoActivity;

/**
 * Base dialog: reads its arguments once on creation and shows progress through the host
 * ElrenoActivity while a request runs.
 */
public abstract class BaseElrenoDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
    }

    /**
     * Reads getArguments(). Runs in onCreate, before onCreateDialog.
     */
    public void parseArguments() {
    }

    public void showProgress() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ElrenoActivity && !activity.isFinishing()) {
            ((ElrenoActivity) activity).showProgress();
        }
    }

    public void hideProgress() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ElrenoActivity) {
            ((ElrenoActivity) activity).hideProgress();
        }
    }

    /**
     * Cancels the dialog, which reports onCancel and then dismisses this fragment allowing state
     * loss.
     */
    public void cancel() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public void showKeyboard(View view) {
        if (view.getContext() == null) {
            return;
        }
        // The field of a freshly shown dialog has no focus yet, and the keyboard only opens for a
        // focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
