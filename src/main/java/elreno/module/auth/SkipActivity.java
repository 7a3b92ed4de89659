/*
 * Lets the user choose between creating an account and continuing without one. The create button
 * opens SignInSelectionActivity. The no button sends a skip analytics event, sets the Crashlytics
 * user id to the anonymous id string, records that the first launch is over and finishes the
 * authentication flow. Header and body text come from branded strings looked up by name.
 */
package elreno.module.auth;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melrera.elreno.core.R;

import elreno.domain.ElrenoGACategory;
import elreno.manager.AuthenticationManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.setting.ElrenoSettings;
import elreno.util.ResourceUtil;

public class SkipActivity extends AuthActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Button createButton = (Button) findViewById(R.id.skipCreateButton);
		Button noButton = (Button) findViewById(R.id.skipNoButtn);
		TextView headerText = (TextView) findViewById(R.id.skipHeaderText);
		TextView bodyText = (TextView) findViewById(R.id.skipBodyText);

		headerText.setText(ResourceUtil.getBrandedStringByName(this,"skip_header_text"));
		bodyText.setText(ResourceUtil.getBrandedStringByName(this, "skip_body_text"));

		// This activity is not finished here, so pressing back from the selection screen returns
		// to it.
		createButton.setOnClickListener(v -> startActivity(new Intent(this, SignInSelectionActivity.class)));

		noButton.setOnClickListener(v -> {
			FirebaseAnalyticsManager.getInstance(SkipActivity.this).sendGAEvent(SkipActivity.this, R.string.ga_skip_login,
																																					ElrenoGACategory.LOGIN, 0);

			FirebaseCrashlytics.getInstance().setUserId(getString(R.string.anonymous_user_id));

			ElrenoSettings.INSTANCE.setApplicationFirstLaunch(SkipActivity.this, false);
			AuthenticationManager.getInstance().getAuthFlowManager().finishAuthenticationFlow(
					SkipActivity.this, true );
		});
	}

	@Override
	public int getContentResourceID() {
		return R.layout.activity_skip;
	}
}
