/*
 * Re-checks the user's password before an email change: a password field gates a Confirm button,
 * and a successful authentication opens ProfileEmailChangeDialogFragment and closes this dialog.
 * onCreateDialog builds the field and the dialog, onResume wires the Confirm button, and
 * afterTextChanged keeps its enabled state in step with typing. The listener given to
 * setOnProfileEmailChangedListener is only forwarded to the email-change dialog, which is the one
 * that reports the new address.
 */
package elreno.module.profile.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.AuthenticationRequest;

import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.module.main.ElrenoLogger;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class ProfileEmailAuthDialogFragment extends BaseElrenoDialogFragment implements TextWatcher {
    ProfileEmailChangeDialogFragment.OnProfileEmailChangedListener mListener;
    private Button mPositiveButton;
    /**
     * Kept between authentications, so a second success reuses the same email-change fragment
     * instead of creating another.
     */
    ProfileEmailChangeDialogFragment mEmailChange;
    private EditText mText;

    public static ProfileEmailAuthDialogFragment newInstance() {
        return new ProfileEmailAuthDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        mText = new EditText(getActivity());
        mText.setHint(R.string.profile_password);
        mText.setSingleLine();
        mText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mText.addTextChangedListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.profile_email_dialog_title);
        builder.setMessage(R.string.profile_email_dialog_message);
        builder.setView(mText);
        // Null here because onResume gives the button its own click listener, which replaces the
        // default close-on-click, so the dialog stays open while authentication runs and after a
        // failed attempt.
        builder.setPositiveButton(R.string.profile_action_confirm, null);
        builder.setNegativeButton(R.string.profile_action_cancel, (dialog, which) -> {

        });

        Dialog emailChange = builder.create();
        emailChange.setOnShowListener((dialog) -> showKeyboard(mText));
        return emailChange;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button exists only once the dialog is shown, so it is fetched here rather than in
        // onCreateDialog; the enabled state is recomputed because the field may already hold text
        // after a resume.
        mPositiveButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        mPositiveButton.setEnabled(mText.getText().length() > 5);
        mPositiveButton.setOnClickListener((dialog) -> {
            showProgress();
            String password = mText.getText().toString();
            AuthenticationRequest authenticationRequest = new AuthenticationRequest();
            authenticationRequest.secret = password;
            // The account's first username is sent with the typed password, so the account must
            // have a user with at least one username.
            authenticationRequest.username = AccountManager.getInstance().getAccount().user.usernames.get(0).userName;
            AuthenticationManager.getInstance().authenticateAccount(getContext(), authenticationRequest, new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onUnauthorizedError(Throwable error) {
                    hideProgress();
                    ElrenoLogger.showPrettyError(getActivity(), error, R.string.profile_bad_login);
                }

                @Override
                public void onAuthenticationError(Throwable error) {
                    hideProgress();
                    ElrenoLogger.showGenericError(getActivity(), error);
                }

                @Override
                public void onAuthenticated() {
                    if (mEmailChange == null) {
                        mEmailChange = ProfileEmailChangeDialogFragment.newInstance();
                    }
                    mEmailChange.setOnProfileEmailChangedListener(mListener);
                    // The new dialog is shown before this one is dismissed, and it gets the same
                    // listener so the caller hears about the final address.
                    mEmailChange.show(getFragmentManager(), "emailChange");
                    dismiss();
                }
            }, false);
        });
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}

    @Override
    public void afterTextChanged(final Editable s) {
        // Confirm is enabled only for six or more characters: with five typed characters it stays
        // disabled, and the sixth enables it.
        if (s.length() > 5) {
            mPositiveButton.setEnabled(true);
        } else {
            mPositiveButton.setEnabled(false);
        }
    }

    public void setOnProfileEmailChangedListener(ProfileEmailChangeDialogFragment.OnProfileEmailChangedListener listener) {
        this.mListener = listener;
    }
}
