/*
 * Collects an email address from a user whose account has none and saves it as a preferred
 * personal email through AccountManager. The positive button's handler is attached in the show
 * listener so that a tap never closes the dialog by itself. For a valid address the fragment
 * registers itself as a profile-update listener and starts the update. AccountManager then calls
 * back into one of the two listener methods, and each of them unregisters the fragment.
 */
package elreno.module.dimension.card;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.common.Email;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.EmailTypeCode;

import elreno.manager.AccountManager;
import elreno.manager.ProfileUpdateType;
import elreno.module.main.ElrenoLogger;
import elreno.module.profile.OnProfileUpdatedListener;
import elreno.util.ProfileValidater;
import elreno.util.ResourceUtil;
import elreno.view.Filters;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class VerificationNeedEmailDialog extends BaseElrenoDialogFragment implements OnProfileUpdatedListener {

    public static VerificationNeedEmailDialog newInstance() {
        return new VerificationNeedEmailDialog();
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final EditText editText = new EditText(getActivity());
        // The filters and the email input type limit what can be typed, and the single-line
        // setting keeps the enter key from adding a new line.
        editText.setFilters(Filters.getEmailFilters());
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setSingleLine();
        builder.setView(editText);

        builder.setTitle(R.string.user_verification_dialog_title);

        String teamName = ResourceUtil.getBrandedStringByName(getContext(), "team_app_string");

        builder.setMessage(getString(R.string.user_needs_email_dialog, teamName));

        builder.setPositiveButton(R.string.user_add_email_positive, null);
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {});

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Progress is shown before validation, so the invalid branch must hide it again.
            showProgress();

            String email = editText.getText().toString();

            if (ProfileValidater.isValidEmail(email)) {
                Email newEmail = new Email();
                newEmail.type = new ReferenceTerm<>(EmailTypeCode.PERSONAL);
                newEmail.preferred = true;
                newEmail.email = email;

                AccountManager accountManager = AccountManager.getInstance();
                // Registering before updateEmail makes sure the result callbacks reach this
                // fragment.
                accountManager.addListener(this);
                accountManager.updateEmail(v.getContext(), newEmail);
            } else {
                // An invalid address leaves the dialog open with the entered text so the user can
                // correct it.
                hideProgress();
                ElrenoLogger.showPrettyError(getActivity(), R.string.sign_in_email_invalid_email_format);
            }
        }));

        return dialog;
    }

    @Override
    public void onProfileUpdateSucceeded(Account account) {
        ElrenoLogger.showSuccess(getActivity(), R.string.user_add_email_success);
        this.cancel();
        // The listener is removed once an update finishes. A failure keeps the dialog open
        // for another attempt.
        AccountManager.getInstance().removeListener(this);
    }

    @Override
    public void onProfileUpdateFailed(ProfileUpdateType profileUpdateType, Throwable throwable) {
        // Unregistering first stops later profile updates made elsewhere from reaching this
        // dialog.
        AccountManager.getInstance().removeListener(this);
        hideProgress();
        ElrenoLogger.showGenericError(getActivity(), throwable);
    }
}
