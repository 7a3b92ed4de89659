/*
 * Shows a titled information dialog that explains the sign-up postal code field, built from two
 * string resources. newInstance takes no arguments, and TAG is a public name callers can use when
 * showing it.
 */
package elreno.module.profile.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.melrera.elreno.core.R;

import elreno.view.dialog.BaseElrenoDialogFragment;

public class PostalCodeInfoDialog extends BaseElrenoDialogFragment {
    public final static String TAG = "postalCode";

    public static PostalCodeInfoDialog newInstance() {
        return new PostalCodeInfoDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog returned by the base class is discarded; only the AlertDialog built below is
        // shown.
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.sign_up_postal_code_description);
        builder.setTitle(R.string.sign_up_postal_code);

        Dialog postalCodeInfoDialog = builder.create();
        postalCodeInfoDialog.setCanceledOnTouchOutside(true);
        return postalCodeInfoDialog;
    }
}
