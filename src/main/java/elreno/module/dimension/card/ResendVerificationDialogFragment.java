/*
 * Asks the user to confirm the preferred email on their account and, from the positive button,
 * asks the account service to send the verification email again. The button's click handler is
 * attached inside the show listener, replacing the builder's default one, so a tap does not close
 * the dialog at once. The progress indicator runs while the request is in flight. A successful
 * response shows a success message and cancels the dialog, while a failure only hides progress and
 * shows an error, leaving the dialog open for another tap.
 */
package elreno.module.dimension.card;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.melrera.elreno.core.R;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import elreno.domain.ElrenoGACategory;
import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.main.ElrenoLogger;
import elreno.service.retrofit.RetrofitAccountService;
import elreno.service.retrofit.callback.ElrenoRetrofitErrorCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.ResourceUtil;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class ResendVerificationDialogFragment extends BaseElrenoDialogFragment {

    public static ResendVerificationDialogFragment newInstance() {
        return new ResendVerificationDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // setup dialog
        builder.setTitle(R.string.user_verification_dialog_title);

        // The account and its preferred email are read without null checks, so both must exist
        // when the dialog is built.
        String email = AccountManager.getInstance().getAccount().getPreferredEmail().email;
        String teamName = ResourceUtil.getBrandedStringByName(getContext(), "team_app_string");
        builder.setMessage(getString(R.string.user_verification_dialog, email, teamName));

        // A null listener here only creates the button; its real handler is set once the dialog is
        // shown, because getButton returns null before then.
        builder.setPositiveButton(R.string.user_verification_dialog_resend, null);
        builder.setNegativeButton(android.R.string.cancel, (di, i) ->{});

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(di -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            // resend verification email
            showProgress();
            FirebaseAnalyticsManager.getInstance(getContext())
                    .sendGAEvent(getContext(), R.string.ga_resend_verification, ElrenoGACategory.LOGIN, 0);

            RetrofitAccountService accountService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(view.getContext(), RetrofitAccountService.class);
            // The resend request is made for the currently authenticated customer ID.
            Call<ResponseBody> call = accountService.resendVerificationEmail(AuthenticationManager.getInstance().getAuthenticatedCustomerId(getContext()));
            call.enqueue(new ElrenoRetrofitErrorCallback<ResponseBody>(getActivity()) {
                @Override
                protected void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // handle verification result
                    hideProgress();
                    ElrenoLogger.showSuccess(getActivity(), R.string.user_verification_resend_success);
                    // di is the dialog interface handed to the show listener; cancelling it closes
                    // this dialog once the email has been sent.
                    if (di != null) {
                        di.cancel();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // handle email not sent
                    hideProgress();
                    ElrenoLogger.showGenericError(getActivity(), t);
                }
            });
        }));
        return dialog;
    }
}
