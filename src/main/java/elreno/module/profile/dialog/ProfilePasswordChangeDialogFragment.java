/*
 * Changes the account password from a form with old and new password fields, enabling Save only
 * when the old field is non-empty and the new one passes the length rule. onCreateDialog inflates
 * the form and attaches watchers, and onResume fetches the Save button and wires its click. The
 * fragment itself receives the AuthenticationManager change-password callbacks. Success dismisses
 * the dialog and passes the result to OnPasswordChangedListener, while a failed update or a wrong
 * old password shows an error and keeps the form open. A new password equal to the old one is
 * rejected before any request is made.
 */
package elreno.module.profile.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;

import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.module.auth.PasswordCounter;
import elreno.module.main.ElrenoLogger;
import elreno.util.ProfileValidater;
import elreno.view.Filters;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class ProfilePasswordChangeDialogFragment extends BaseElrenoDialogFragment implements AuthenticationManager.ChangePasswordCallback {
    private OnPasswordChangedListener mListener;
    private TextView mOldPassword;
    private TextView mNewPassword;
    /**
     * Null until onResume, since the dialog's buttons do not exist before it is shown;
     * checkFieldsComplete relies on this to do nothing when called before then.
     */
    private View mButtonPositive;

    public static ProfilePasswordChangeDialogFragment newInstance() {
        return new ProfilePasswordChangeDialogFragment();
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.new_password_change_form, null, false);
        mOldPassword = view.findViewById(R.id.oldPassword);
        mOldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                checkFieldsComplete();
            }
        });

        mNewPassword = view.findViewById(R.id.newPassword);
        mNewPassword.setFilters(Filters.getPasswordFilters());
        mNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                checkFieldsComplete();
            }
        });


        // PasswordCounter is added as an extra watcher, so both it and checkFieldsComplete react
        // to every edit of the new password.
        mNewPassword.addTextChangedListener(new PasswordCounter(mNewPassword));

        builder.setTitle(R.string.profile_change_password_option);
        builder.setView(view);
        builder.setNegativeButton(R.string.profile_action_cancel, null);
        // Null here because onResume gives the button its own click listener, which replaces the
        // default close-on-click, so the form stays open during the request and after an error.
        builder.setPositiveButton(R.string.profile_action_save, null);

        Dialog passwordChange = builder.create();
        passwordChange.setOnShowListener((dialog) -> showKeyboard(mOldPassword));
        return passwordChange;
    }

    protected boolean validatePassword(TextView editText) {
        String password = editText.getText().toString();
        // Empty text fails before the length rule is consulted; the length limits themselves live
        // in ProfileValidater.
        return !TextUtils.isEmpty(password) && ProfileValidater.isValidPasswordLength(password);
    }

    protected void checkFieldsComplete() {
        if (mButtonPositive == null) {
            return;
        }
        if (TextUtils.isEmpty(mOldPassword.getText().toString()) ||
                !validatePassword(mNewPassword)) {
            mButtonPositive.setEnabled(false);
        } else {
            mButtonPositive.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mButtonPositive = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        // Save is enabled on every resume only when both fields are already complete.
        checkFieldsComplete();
        mButtonPositive.setOnClickListener((dialog) -> {
            // Example: an old value "abc123" with a new value "abc123" shows the same-password
            // error and sends nothing; an empty old field skips this check, though Save is already
            // disabled in that state.
            if (!TextUtils.isEmpty(mOldPassword.getText().toString()) && mOldPassword.getText()
                    .toString()
                    .equals(mNewPassword.getText().toString())) {
                ElrenoLogger.showPrettyError(getActivity(), R.string.profile_password_dialog_same);

            } else {
                Account account = AccountManager.getInstance().getAccount();
                showProgress();
                // The fragment is passed as the callback, so the outcome arrives in the three
                // callback methods below, each of which hides the progress indicator.
                AuthenticationManager.getInstance().changePassword(dialog.getContext(), account.id, mOldPassword.getText().toString(), mNewPassword.getText().toString(), this);
            }
        });
    }

    @Override
    public void onPasswordChanged(boolean success) {
        hideProgress();
        // The dialog closes before the listener runs, and the listener receives whatever success
        // flag was reported, false included.
        this.dismiss();
        if (mListener != null) {
            mListener.onPasswordChanged(success);
        }
    }

    @Override
    public void onPasswordChangedError() {
        hideProgress();
        ElrenoLogger.showPrettyError(getActivity(), R.string.profile_password_dialog_update_failed);
    }

    @Override
    public void onPasswordInvalid() {
        hideProgress();
        ElrenoLogger.showPrettyError(getActivity(), R.string.profile_password_dialog_wrong_password);
    }

    public interface OnPasswordChangedListener {
        void onPasswordChanged(boolean success);
    }

    public void setOnPasswordChangeListener(OnPasswordChangedListener listener) {
        this.mListener = listener;
    }
}
