package elreno.view;

/**
 * Told by a form fragment whether its host's action bar action (e.g. sign in, sign up) can be used.
 */
public interface OnActionBarActionEnabledListener {
    void onActionBarActionEnabled(boolean enabled);
}
