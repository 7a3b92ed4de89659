/*
 * Card that prompts the user to sign in, configured by a descriptor. The constructor inflates the
 * card once and wires the button to log an analytics event and open the login landing screen,
 * passing the home intent under the "AuthenticatedIntent" extra. init fills the header, body and
 * button text and hides the whole view when the descriptor lacks the content needed to show it.
 */
package elreno.view.described;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.SignInReminderDescriptor;

import elreno.domain.ElrenoGACategory;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.auth.LogInSignInLandingActivity;
import elreno.util.ElrenoNavigator;

public class SignInReminder extends DescribedView<SignInReminderDescriptor> {

  private SignInReminderDescriptor mDescriptor;

  private TextView mHeaderText;
  private TextView mBodyText;
  private Button mSignInButton;

  public SignInReminder(Context context) {
    this(context, null);
  }

  public SignInReminder(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SignInReminder(final Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(context).inflate(R.layout.reminder_sign_in_card, this);
    CardView card = findViewById(R.id.signInCard);
    card.setUseCompatPadding(true);
    mHeaderText = findViewById(R.id.signInHeaderText);
    mBodyText = findViewById(R.id.signInBodyText);
    mSignInButton = findViewById(R.id.signInButton);
    // The login intent is built from the view's current context, while the analytics call uses the
    // context passed to the constructor.
    mSignInButton.setOnClickListener(v -> {
      Context parentContext = getContext();
      FirebaseAnalyticsManager.getInstance(context).sendGAEvent(context, R.string.ga_sign_in_card_tapped, ElrenoGACategory.LOGIN, 0);
      Intent loginIntent = new Intent(parentContext, LogInSignInLandingActivity.class);
      loginIntent.putExtra("AuthenticatedIntent", ElrenoNavigator.getHomeIntent(getContext()));
      parentContext.startActivity(loginIntent);
    });
  }

  @Override
  public void init(SignInReminderDescriptor descriptor) {
    // Rebinding a descriptor equal to the current one is skipped.
    if (mDescriptor != null && mDescriptor.equals(descriptor)) {
      return;
    }
    mDescriptor = descriptor;
    // The card is shown only with button text and at least one of header or body; for example
    // display "", description "Join now" and buttonText "Sign in" shows a card with just the body
    // text.
    if (mDescriptor == null || TextUtils.isEmpty(mDescriptor.buttonText)
            || (TextUtils.isEmpty(mDescriptor.display) && TextUtils.isEmpty(mDescriptor.description))) {
      hideDescribedView();
      return;
    } else {
      showDescribedView();
    }

    // Header and body are each hidden on their own when empty, so the card shows only the parts
    // that have text.
    mHeaderText.setText(mDescriptor.display);
    if (TextUtils.isEmpty(mDescriptor.display)) {
      mHeaderText.setVisibility(GONE);
    } else {
      mHeaderText.setVisibility(VISIBLE);
    }

    mBodyText.setText(mDescriptor.description);
    if (TextUtils.isEmpty(mDescriptor.description)) {
      mBodyText.setVisibility(GONE);
    } else {
      mBodyText.setVisibility(VISIBLE);
    }

    mSignInButton.setText(mDescriptor.buttonText);
  }
}
