package elreno.module.lightUp;

/**
 * Implemented by the activity hosting WarningDialogFragment.
 */
public interface OnWarningResponded {
    void onWarningAccepted();

    void onWarningDeclined();
}
