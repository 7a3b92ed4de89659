/*
 * Shows a prompt to verify the account e-mail, with colors and text from an unverified-loyalty
 * descriptor, and one button. A click reads the current account at tap time, not at init. It then
 * opens one of two dialogs in the host activity's fragment manager, depending on whether the
 * account has a preferred e-mail.
 */
package elreno.view.described.loyalty.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.config.viewDescriptor.UnverifiedLoyaltyDescriptor;

import elreno.manager.AccountManager;
import elreno.module.dimension.card.ResendVerificationDialogFragment;
import elreno.module.dimension.card.VerificationNeedEmailDialog;
import elreno.util.ColorUtil;

/**
 * Card shown while the account's e-mail is not verified. Its button offers to resend the
 * verification e-mail, or to add an e-mail when the account has none.
 */
public class VerifyEmailLoyaltyCard extends LinearLayout {

    /**
     * Fragment tags under which the two dialogs are shown, so each can be found again in the
     * fragment manager.
     */
    private static final String RESEND_DIALOG_TAG = "resendVerification";
    private static final String NEED_EMAIL_DIALOG_TAG = "verificationNeedEmail";

    private final TextView verifyTitle;
    private final TextView verifyMessage;

    public VerifyEmailLoyaltyCard(Context context) {
        this(context, null);
    }

    public VerifyEmailLoyaltyCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyEmailLoyaltyCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_loyalty_verify_email, this);
        verifyTitle = findViewById(R.id.verifyTitle);
        verifyMessage = findViewById(R.id.verifyMessage);
        // The button is needed only for its listener, so no field keeps it.
        Button verifyButton = findViewById(R.id.verifyButton);
        verifyButton.setOnClickListener(this::verifyClick);
    }

    public void init(UnverifiedLoyaltyDescriptor unverifiedLoyaltyDescriptor) {
        // One parsed color is used for both the title and the message.
        final int fontColor = ColorUtil.getColorFromHexString(unverifiedLoyaltyDescriptor.hexTextColor);

        verifyTitle.setTextColor(fontColor);
        verifyMessage.setTextColor(fontColor);

        verifyTitle.setText(unverifiedLoyaltyDescriptor.title);
        verifyMessage.setText(unverifiedLoyaltyDescriptor.description);
    }

    private void verifyClick(View view) {
        // The cast assumes the card sits in a FragmentActivity, as the loyalty views do.
        FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        // Looked up on each tap, so an e-mail added after init is taken into account.
        Account account = AccountManager.getInstance().getAccount();
        // A missing account is treated like one without a preferred e-mail, so the user is asked
        // for an e-mail instead of being offered a resend.
        if (account != null && account.hasPreferredEmail()) {
            ResendVerificationDialogFragment.newInstance().show(fragmentManager, RESEND_DIALOG_TAG);
        } else {
            VerificationNeedEmailDialog.newInstance().show(fragmentManager, NEED_EMAIL_DIALOG_TAG);
        }
    }
}
