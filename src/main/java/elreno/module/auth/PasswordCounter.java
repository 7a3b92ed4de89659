package elreno.module.auth;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.melrera.elreno.core.R;

/**
 * Shows on the password field how many characters are still missing until the minimum length
 * that ProfileValidater.isValidPasswordLength asks for. An empty field shows nothing.
 */
public class PasswordCounter implements TextWatcher {
    private static final int MIN_PASSWORD_LENGTH = 6;

    private final TextView mField;

    public PasswordCounter(TextView field) {
        mField = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int missing = MIN_PASSWORD_LENGTH - s.length();
        if (s.length() > 0 && missing > 0) {
            mField.setError(mField.getResources().getQuantityString(R.plurals.password_counter_missing, missing, missing));
        } else if (mField.getError() != null) {
            mField.setError(null);
        }
    }
}
