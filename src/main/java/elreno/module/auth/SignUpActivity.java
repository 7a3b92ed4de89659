/*
 * Hosts the sign-up form fragment and a "sign up" menu item, keeps the item's enabled state in
 * step with the fragment's validation, and submits a new account when the item is tapped. The
 * fragment reports enable and disable through onActionBarActionEnabled, which can arrive before
 * the menu exists, so the request is held in mPendingEnable until onCreateOptionsMenu. register
 * builds an Account from the fragment's fields and passes this activity as the callback to
 * AuthenticationManager.createAccount. Failures come back through onAuthenticationError or
 * onUnauthorizedError, and both hide the progress indicator that register showed.
 */
package elreno.module.auth;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.User;
import com.melrera.elreno.fan360.account.Username;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.UsernameTypeCode;

import java.util.ArrayList;

import elreno.manager.AuthenticationManager;
import elreno.module.main.ElrenoLogger;
import elreno.service.ElrenoError;
import elreno.view.OnActionBarActionEnabledListener;

public class SignUpActivity extends AuthActivity implements OnActionBarActionEnabledListener,
      AuthenticationManager.AuthenticationCallback {
   private SignUpFragment mNewSignUpFragment;
   private MenuItem mSignUp;
   /**
    * Holds an enable request that arrived while mSignUp was still null; only a pending true is
    * applied later, and a pending false is never applied.
    */
   private boolean mPendingEnable;

   @Override
   public int getContentResourceID() {
      return R.layout.new_sign_up_activity;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      withTransparentToolbar(null, false);
      mNewSignUpFragment = (SignUpFragment) getSupportFragmentManager().findFragmentById
            (R.id.newSignUpFragment);
      // Without this registration the fragment's enableSignUp and disableSignUp do nothing,
      // because both return early when their listener is null.
      mNewSignUpFragment.addOnActionBarActionEnabledListener(this);
   }

   @Override
   public String getGAScreenName() {
      return getString(R.string.ga_screen_sign_up);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.sign_up_menu, menu);
      mSignUp = menu.findItem(R.id.signUp);
      // Applies an enable that the fragment sent before the menu was inflated, then clears it so
      // it is applied just once.
      if(mPendingEnable) {
         mSignUp.setEnabled(true);
         mPendingEnable = false;
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if(item.getItemId() == R.id.signUp) {
         register();
         return true;
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onActionBarActionEnabled(boolean enabled) {
      // mSignUp is null until onCreateOptionsMenu runs, so the request is stored rather than
      // dropped.
      if(mSignUp == null) {
         mPendingEnable = enabled;
      } else {
         mSignUp.setEnabled(enabled);
         mPendingEnable = false;
      }
   }

   /**
    * Builds an Account with one username of type EMAIL, puts the password in user.secret and
    * always sets optedIn; it is reached both from the menu item and from the fragment's keyboard
    * send action.
    */
   protected void register() {
      hideKeyboard();
      showProgress();
      Account account = new Account();
      account.givenName = mNewSignUpFragment.getFirstName();
      account.surname = mNewSignUpFragment.getLastName();
      User user = new User();
      user.usernames = new ArrayList<>();
      Username username = new Username();
      username.userName =  mNewSignUpFragment.getEmailAddress();
      ReferenceTerm<UsernameTypeCode> type = new ReferenceTerm<>();
      type.key = UsernameTypeCode.EMAIL;
      username.type = type;
      user.usernames.add(username);
      user.secret = mNewSignUpFragment.getPassword();
      account.user = user;
      account.optedIn = true;
      AuthenticationManager.getInstance().createAccount(getBaseContext(), account, this);
   }

   @Override
   public void onAuthenticated() {
   }

   @Override
   public void onAuthenticationError(Throwable t) {
      hideProgress();

      // Only an ElrenoError with code 409 shows the server's formatted error; for example, code
      // 409 calls showPrettyError, while code 500, another throwable type or null all fall through
      // to showGenericError.
      if (t != null && t instanceof ElrenoError) {
         ElrenoError error = (ElrenoError) t;
         if (error.getCode() == 409) {
            ElrenoLogger.showPrettyError(this, error.getFan360Error());
            return;
         }
      }
      ElrenoLogger.showGenericError(this, t);
   }

   @Override
   public void onUnauthorizedError(Throwable t) {
      hideProgress();
      ElrenoLogger.showDebugMessage(this, t);
   }

}
