package elreno.module.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import elreno.manager.AuthenticationManager;
import elreno.module.ElrenoActivity;

/**
 * Base of the sign-in and sign-up screens. Once the user has authenticated (or skipped), the
 * AUTHENTICATED broadcast of AuthenticationFlowManager closes every one of them still under the
 * target, so Back does not lead into the sign-in screens again.
 */
public abstract class AuthActivity extends ElrenoActivity {

    private final BroadcastReceiver mAuthenticatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(mAuthenticatedReceiver,
                new IntentFilter(AuthenticationManager.getInstance().getAuthFlowManager().getAuthenticatedAction(this)));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mAuthenticatedReceiver);
        super.onDestroy();
    }
}
