/*
 * Shows an email and password form. The sign-in action is enabled or disabled through a listener
 * supplied by the host, and the IME send action calls LoginActivity.login() when sign-in is
 * enabled. The host reads the entered values via getUserName and getPassword. A forgot-password
 * dialog is built once in onCreateView and prefilled from the email field each time it is shown.
 * Its reset button validates the address before sending a reset request with this fragment as the
 * callback, and hideProgress is called in onPasswordReset or onPasswordResetError.
 */
package elreno.module.auth;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.melrera.elreno.core.R;

import elreno.manager.AuthenticationManager;
import elreno.module.BaseModuleFragment;
import elreno.module.main.ElrenoLogger;
import elreno.util.ProfileValidater;
import elreno.view.OnActionBarActionEnabledListener;

public class LoginFragment extends BaseModuleFragment implements AuthenticationManager.ResetPasswordCallback {

    private EditText mSigninEmail;
    private EditText mSigninPassword;
    private AlertDialog mForgotPasswordDialog;

    /**
     * Supplied by the host. Until it is set, enable and disable do nothing, mSignInEnabled stays
     * false, and the IME send action is ignored.
     */
    private OnActionBarActionEnabledListener mListener;
    /**
     * Mirrors the last state sent to the listener; checked before the IME send action triggers
     * login.
     */
    private boolean mSignInEnabled;

    /**
     * Shared by both fields, so every edit re-evaluates whether sign-in is allowed.
     */
    private TextWatcher mEmptyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // ignore
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // ignore
        }

        @Override
        public void afterTextChanged(Editable editable) {
            checkSignInAvailable();
        }
    };

    private View.OnClickListener mForgotPasswordClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog is created in initForgotPassword during onCreateView, before this button
            // gets its listener.
            mForgotPasswordDialog.show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_login_fragment, container, false);

        mSigninEmail = view.findViewById(R.id.signinEmail);
        mSigninPassword = view.findViewById(R.id.signinPassword);

        mSigninEmail.addTextChangedListener(mEmptyTextWatcher);
        mSigninPassword.addTextChangedListener(mEmptyTextWatcher);

        mSigninPassword.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Only the send action counts, and only while sign-in is enabled; returning false
            // leaves other actions to default handling.
            if (actionId == EditorInfo.IME_ACTION_SEND && mSignInEnabled) {
                FragmentActivity activity = getActivity();
                // Only a LoginActivity host can perform the login; other hosts fall through to
                // false.
                if (activity != null && activity instanceof LoginActivity) {
                    ((LoginActivity) activity).login();
                    return true;
                }
            }
            return false;
        });

        // Must follow the email field lookup, because the dialog's on-show listener reads that
        // field.
        initForgotPassword();

        view.findViewById(R.id.forgotPassword).setOnClickListener(mForgotPasswordClicked);

        return view;
    }

    public String getUserName() {
        // Returns the raw, untrimmed text; it is only valid after onCreateView has assigned the
        // field.
        return mSigninEmail.getText().toString();
    }

    public String getPassword() {
        return mSigninPassword.getText().toString();
    }

    public void setOnActionBarActionEnabledListener(OnActionBarActionEnabledListener listener) {
        mListener = listener;
    }

    private void initForgotPassword() {
        AlertDialog.Builder forgotPasswordBuilder = new AlertDialog.Builder(getActivity());

        forgotPasswordBuilder.setTitle(R.string.sign_in_reset_password_title);
        forgotPasswordBuilder.setMessage(R.string.sign_in_reset_password_instruction);

        final EditText resetPasswordText = new EditText(getActivity());
        // Requests an email-style keyboard for the reset address.
        resetPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        forgotPasswordBuilder.setView(resetPasswordText);

        resetPasswordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The reset button is enabled only for non-blank text, so "  " disables it.
                if (TextUtils.isEmpty(resetPasswordText.getText().toString().trim())) {
                    mForgotPasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    mForgotPasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

        // No listener is set here, because a builder-supplied button closes the dialog after any
        // click. The real handler is attached on show so an invalid address keeps the dialog open.
        forgotPasswordBuilder.setPositiveButton(R.string.sign_in_reset_password_action_reset, null);

        forgotPasswordBuilder.setNegativeButton(R.string.sign_in_reset_password_action_cancel, (dialogInterface, i) -> dialogInterface.cancel());

        mForgotPasswordDialog = forgotPasswordBuilder.create();

        // Runs on every show. The reset field is prefilled only when the login email is non-blank;
        // otherwise it keeps whatever it held before.
        mForgotPasswordDialog.setOnShowListener(dialogInterface -> {
            // if something exists in the email field, copy it
            String signinEmail = mSigninEmail.getText().toString();
            if (!TextUtils.isEmpty(signinEmail.trim())) {
                resetPasswordText.setText(signinEmail);
            }

            // Attached here because getButton returns the button only once the dialog has been
            // shown.
            mForgotPasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                showProgress();
                String email = resetPasswordText.getText().toString();

                // A valid address sends the request and closes the dialog, leaving progress up
                // until a callback. An invalid one hides progress, shows a format error and keeps
                // the dialog open.
                if (ProfileValidater.isValidEmail(email)) {
                    AuthenticationManager.getInstance().createPasswordResetRequest(getApplicationContext(), email, this);
                    mForgotPasswordDialog.cancel();
                } else {
                    hideProgress();
                    ElrenoLogger.showPrettyError(getApplicationContext(), R.string.sign_in_email_invalid_email_format);
                }
            });
        });
    }

    private void checkSignInAvailable() {
        // The email is trimmed but the password is not, so an email of "   " disables sign-in
        // while a password of " " allows it.
        if (TextUtils.isEmpty(mSigninEmail.getText().toString().trim())) {
            disableSignIn();
        } else if (TextUtils.isEmpty(mSigninPassword.getText().toString())) {
            disableSignIn();
        } else {
            enableSignIn();
        }
    }

    private void enableSignIn() {
        if (mListener != null) {
            mListener.onActionBarActionEnabled(true);
            mSignInEnabled = true;
        }
    }

    private void disableSignIn() {
        if(mListener != null) {
            mListener.onActionBarActionEnabled(false);
            mSignInEnabled = false;
        }
    }

    @Override
    public void onPasswordReset(boolean success, Throwable exception) {
        // Ends the progress started by the reset button.
        hideProgress();
        ElrenoLogger.showSuccess(getActivity(), "Password reset request sent!");
        // On failure, a non-null exception is also surfaced as a debug message; a null exception
        // adds nothing.
        if (!success) {
            if (exception != null) {
                ElrenoLogger.showDebugMessage(getActivity(), exception);
            }
        }
    }

    @Override
    public void onPasswordResetError(Throwable e) {
        // The error path shows a generic error built from the throwable.
        hideProgress();
        ElrenoLogger.showGenericError(getActivity(), e);
    }
}
