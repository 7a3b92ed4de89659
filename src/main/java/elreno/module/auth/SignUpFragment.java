/*
 * Collects a first name, last name, email and password, and decides whether the host may submit
 * them. Each text change in any of the four fields re-runs checkSignUpAvailable, which calls
 * enableSignUp or disableSignUp. Those two notify the registered listener only when the state held
 * in mSignUpEnabled actually changes. The email field also shows a format error when it loses
 * focus, and the password's keyboard send action calls SignUpActivity.register when submission is
 * enabled. The getters read the current field text so the host can build its request.
 */
package elreno.module.auth;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.melrera.elreno.core.R;

import elreno.module.BaseModuleFragment;
import elreno.util.ProfileValidater;
import elreno.view.Filters;
import elreno.view.OnActionBarActionEnabledListener;

public class SignUpFragment extends BaseModuleFragment {

    private EditText mFirstName;
    private EditText mLastName;
    private EditText mEmailAddress;
    private EditText mPassword;

    private OnActionBarActionEnabledListener mListener;
    /**
     * The last state reported to the listener; it starts false, so the first report that has an
     * effect is an enable.
     */
    private boolean mSignUpEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_sign_up_screen, container, false);
        mFirstName = (EditText) view.findViewById(R.id.firstName);
        mLastName = (EditText) view.findViewById(R.id.lastName);
        mEmailAddress = (EditText) view.findViewById(R.id.emailAddress);
        mPassword = (EditText) view.findViewById(R.id.password);
        // afterViews must run after the four lookups above, because it attaches filters and
        // listeners to those fields.
        afterViews();
        return view;
    }

    @SuppressLint("NewApi")
    private void afterViews() {
        mFirstName.setFilters(Filters.getNameFilters());
        mLastName.setFilters(Filters.getNameFilters());
        mPassword.setFilters(Filters.getPasswordFilters());

        mEmailAddress.setOnFocusChangeListener(mEmailAddressFocusChanged);
        mFirstName.addTextChangedListener(mEmptyTextWatcher);
        mLastName.addTextChangedListener(mEmptyTextWatcher);
        mEmailAddress.addTextChangedListener(mEmptyTextWatcher);
        mPassword.addTextChangedListener(mEmptyTextWatcher);
        mPassword.addTextChangedListener(new PasswordCounter(mPassword));
        // The send key submits only when the last check enabled sign-up and the host is a
        // SignUpActivity; returning false in any other case leaves the action unconsumed.
        mPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (mSignUpEnabled) {
                    FragmentActivity activity = getActivity();

                    if (activity != null && activity instanceof SignUpActivity) {
                        ((SignUpActivity) activity).register();
                        return true;
                    }
                }
            }

            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        hideProgress();
    }

    private View.OnFocusChangeListener mEmailAddressFocusChanged = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Validation runs only when focus leaves the field, and an empty address shows no
            // error here; checkSignUpAvailable still disables sign-up for it.
            if (hasFocus) {
                return;
            }

            if (view.getId() == R.id.emailAddress) {
                boolean validEmail = ProfileValidater.isValidEmail(getEmailAddress());
                if (!TextUtils.isEmpty(getEmailAddress()) && !validEmail) {
                    mEmailAddress.setError(getString(R.string.sign_in_email_invalid_email_format));
                }
            }
        }
    };

    /**
     * Fields are checked in order, and the first failure disables sign-up. Names and the email are
     * trimmed for the emptiness test, so "  " counts as empty. The email format check and the
     * password length check get the untrimmed text, and the password is never trimmed, so a
     * password of spaces is non-empty.
     */
    private void checkSignUpAvailable() {

        if(TextUtils.isEmpty(mFirstName.getText().toString().trim())) {
            disableSignUp();
        } else if(TextUtils.isEmpty(mLastName.getText().toString().trim())) {
            disableSignUp();
        } else if(TextUtils.isEmpty(mEmailAddress.getText().toString().trim()) ||
                !ProfileValidater.isValidEmail(mEmailAddress.getText().toString())) {
            disableSignUp();
        } else if(TextUtils.isEmpty(mPassword.getText().toString()) ||
                !ProfileValidater.isValidPasswordLength(mPassword.getText().toString())) {
            disableSignUp();
        } else {
            enableSignUp();
        }
    }

    private TextWatcher mEmptyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged is used, so the check sees the field's final text after each
            // edit.
            checkSignUpAvailable();
        }
    };

    /**
     * Enables the sign up button
     */
    private void enableSignUp() {
        // With no listener registered, mSignUpEnabled stays false, so the first enable after a
        // listener is set is still reported.
        if(mListener != null && !mSignUpEnabled) {
            mListener.onActionBarActionEnabled(true);
            mSignUpEnabled = true;
        }
    }

    /**
     * Disables the sign up button
     */
    private void disableSignUp() {
        if(mListener != null && mSignUpEnabled) {
            mListener.onActionBarActionEnabled(false);
            mSignUpEnabled = false;
        }
    }

    public void addOnActionBarActionEnabledListener(OnActionBarActionEnabledListener listener) {
        mListener = listener;
    }

    public String getFirstName() {
        return getFieldValue(mFirstName);
    }

    public String getLastName() {
        return getFieldValue(mLastName);
    }

    public String getEmailAddress() {
        return getFieldValue(mEmailAddress);
    }

    public String getPassword() {
        return getFieldValue(mPassword);
    }

    /**
     * Returns null only before onCreateView has looked up the fields.
     */
    private String getFieldValue(EditText field) {
        if(field != null) {
            return field.getText().toString();
        } else{
            return null;
        }
    }

    public void setEmailError(@StringRes int id) {
        setFieldError(mEmailAddress, id);
    }

    public void setEmailError(String error) {
        setFieldError(mEmailAddress, error);
    }

    /**
     * The field must already exist, so this works only after onCreateView; passing null clears the
     * error shown on the EditText.
     */
    private void setFieldError(EditText field, String error) {
        field.setError(error);
    }

    private void setFieldError(EditText field, @StringRes int id) {
        setFieldError(field, getString(id));
    }

}
