package elreno.module.auth;

import elreno.module.ElrenoActivity;

/**
 * Base of the sign-in and sign-up screens.
 */
public abstract class AuthActivity extends ElrenoActivity {
}
