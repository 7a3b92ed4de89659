/*
 * Collects a new email address, validates it, and adds it to the current account as an email
 * username, then reports the address to OnProfileEmailChangedListener and closes. onCreateDialog
 * builds the input and the dialog, onShow focuses the field and raises the keyboard, and onResume
 * attaches the Save handler that runs validation and the AccountManager request. Invalid input and
 * server conflicts appear as errors on the field itself, and the dialog stays open for another
 * try.
 */
package elreno.module.profile.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Username;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.UsernameTypeCode;

import elreno.manager.AccountManager;
import elreno.util.ProfileValidater;
import elreno.view.Filters;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class ProfileEmailChangeDialogFragment extends BaseElrenoDialogFragment implements DialogInterface.OnShowListener {
    private OnProfileEmailChangedListener mListener;
    private EditText mEmail;

    public static ProfileEmailChangeDialogFragment newInstance() {
        return new ProfileEmailChangeDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        mEmail = new EditText(getActivity());
        mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEmail.setSingleLine();
        mEmail.setFilters(Filters.getEmailFilters());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.profile_email_dialog_title);
        builder.setMessage(R.string.profile_email_change_dialog_message);
        builder.setView(mEmail);
        // Null here because onResume gives the button its own click listener, which replaces the
        // default close-on-click, so an invalid or rejected address keeps the dialog open.
        builder.setPositiveButton(R.string.profile_action_save, null);
        builder.setNegativeButton(R.string.profile_action_cancel, null);

        Dialog emailView = builder.create();
        emailView.setOnShowListener(this);
        return emailView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AlertDialog)getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener((dialog) -> {
                    String email = mEmail.getText().toString();
                    // ProfileValidater decides the format; on failure nothing is sent, and focus
                    // returns to the field so the error is visible.
                    if (!ProfileValidater.isValidEmail(email)) {
                        mEmail.setError(getString(R.string.profile_invalid_email));
                        mEmail.requestFocus();
                    } else {
                        showProgress();
                        final String emailAddress = email;
                        final Username username = new Username();
                        // The username is tagged with the EMAIL type code and carries the typed
                        // address as its name.
                        username.type = new ReferenceTerm<>(UsernameTypeCode.EMAIL);
                        username.userName = email;

                        // The first callback runs on success and closes the dialog after notifying
                        // the listener; the second runs on failure and marks the field with the
                        // conflict message, leaving the dialog open.
                        AccountManager.getInstance().addUsernameToAccount(dialog.getContext(), username, () -> {
                                hideProgress();
                                if (mListener != null) {
                                    mListener.onProfileEmailChanged(emailAddress);
                                }
                                dismiss();
                                return true;
                        }, () -> {
                            hideProgress();
                            mEmail.setError(getString(R.string.profile_email_conflict));
                            mEmail.requestFocus();
                            return true;
                        });
                    }
                });
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        mEmail.requestFocus();
        showKeyboard(mEmail);
    }

    public interface OnProfileEmailChangedListener {
        void onProfileEmailChanged(String newEmail);
    }

    public void setOnProfileEmailChangedListener(OnProfileEmailChangedListener listener) {
        this.mListener = listener;
    }
}
