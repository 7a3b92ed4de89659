/*
 * Asks the user to confirm removing one social sign-in connection from the current account, and
 * reports the chosen connection to a registered listener. newInstance stores the provider type and
 * two string resource ids both in fields and in the arguments bundle. onCreateDialog reads them
 * back, looks up the matching connection on the account held by AccountManager, and builds the
 * message from it. The fragment removes nothing itself: the positive button either shows an error
 * or hands the connection to OnConnectionRemovedListener, which must be set through
 * setOnConnectionRemovedListener after creation.
 */
package elreno.module.profile.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.AccountConnection;
import com.melrera.elreno.fan360.enums.AccountConnectionTokenProviderTypeCode;

import elreno.manager.AccountManager;
import elreno.module.main.ElrenoLogger;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class ProfileConnectionChangeDialogFragment extends BaseElrenoDialogFragment {
    public static final String GOOGLE_TAG = "google";
    public static final String FACEBOOK_TAG = "facebook";
    public static final String TWITTER_TAG = "twitter";
    /**
     * Not stored in the arguments, so a fragment recreated by the system has no listener until the
     * caller sets it again; until then, confirm clicks do nothing.
     */
    private OnConnectionRemovedListener mListener;
    private int mConnectionTypeName;
    private int mDialogTitle;
    private AccountConnectionTokenProviderTypeCode mType;
    private static final String ARG_TYPE = "type";
    private static final String ARG_DIALOG_TITLE = "dialogTitle";
    private static final String ARG_CONNECTION_TYPE_NAME = "connectionTypeName";

    public interface OnConnectionRemovedListener {
        void onConnectionRemoved(AccountConnection connection);
    }

    /**
     * dialogTitle and connectionTypeName are string resource ids, used as the title and as the
     * provider name inserted into the message.
     */
    public static ProfileConnectionChangeDialogFragment newInstance(AccountConnectionTokenProviderTypeCode type, int dialogTitle, int connectionTypeName) {
        ProfileConnectionChangeDialogFragment dialogFragment = new ProfileConnectionChangeDialogFragment();
        dialogFragment.setAccountConnectionType(type);
        dialogFragment.setDialogTitle(dialogTitle);
        dialogFragment.setConnectionTypeName(connectionTypeName);
        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);
        args.putInt(ARG_DIALOG_TITLE, dialogTitle);
        args.putInt(ARG_CONNECTION_TYPE_NAME, connectionTypeName);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Bundle args = getArguments();
        // Reloading from the arguments matters after the fragment is recreated from saved state,
        // when the fields set in newInstance are gone and would read as zero or null.
        if (args != null) {
            setAccountConnectionType((AccountConnectionTokenProviderTypeCode) args.getSerializable(ARG_TYPE));
            setDialogTitle(args.getInt(ARG_DIALOG_TITLE));
            setConnectionTypeName(args.getInt(ARG_CONNECTION_TYPE_NAME));
        }
        final Account account = AccountManager.getInstance().getAccount();
        final AccountConnection connection = account.getConnectionByType(mType);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mDialogTitle);
        builder.setMessage(getString(R.string.profile_connection_dialog_message, getString(mConnectionTypeName), connection.sourceUserName));

        builder.setNegativeButton(R.string.profile_action_cancel, null);
        builder.setPositiveButton(R.string.profile_action_remove, (dialog, which) -> {
            // Example: with user null and one connection, the error is shown and nothing is
            // removed; with user null and two connections, the listener still runs.
            if (account.user == null && account.connections.size() == 1) {
                // Special case where social media user does not have an account user
                ElrenoLogger.showPrettyError(getActivity(), R.string.profile_social_cannot_remove);
            } else {
                if (ProfileConnectionChangeDialogFragment.this.mListener != null) {
                    ProfileConnectionChangeDialogFragment.this.mListener.onConnectionRemoved(connection);
                }
            }

        });

        return builder.create();
    }

    public void setOnConnectionRemovedListener(OnConnectionRemovedListener listener) {
        this.mListener = listener;
    }

    private void setConnectionTypeName(final int connectionTypeName) {
        mConnectionTypeName = connectionTypeName;
    }

    private void setDialogTitle(final int dialogTitle) {
        mDialogTitle =  dialogTitle;
    }

    private void setAccountConnectionType(final AccountConnectionTokenProviderTypeCode type) {
        mType = type;
    }
}
