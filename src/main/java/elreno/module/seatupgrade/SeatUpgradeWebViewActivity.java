/*
 * Hosts a web view fragment declared in the layout. Once the activity is created, it loads the
 * external URL taken from the launch extras, and it sends Back to the fragment before the activity
 * itself handles it.
 */
package elreno.module.seatupgrade;

import android.os.Bundle;
import android.text.TextUtils;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.ConfigValueTypeCode;

import elreno.module.ModuleActivity;

/**
 * Simple activity to load the Seat Upgrade web view page
 */
public class SeatUpgradeWebViewActivity extends ModuleActivity {

	private SeatUpgradeWebViewFragment mSeatUpgradeWebViewFragment;
	private String mExternalUrl;

	@Override
	public int getContentResourceID() {
		return R.layout.seat_upgrade_web_view_activity;
	}

	@Override
	public void parseExtras(final Bundle extras) {
		super.parseExtras(extras);

		if (extras != null) {
			// The URL comes from the intent extras or the deep link's query, both merged into extras.
			if (extras.containsKey(ConfigValueTypeCode.EXTERNAL_URL.toString())) {
				mExternalUrl = extras.getString(ConfigValueTypeCode.EXTERNAL_URL.toString());
			}
		}
	}

	@Override
	public void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSeatUpgradeWebViewFragment = (SeatUpgradeWebViewFragment) getSupportFragmentManager().findFragmentById(
				R.id.seatUpgradeWebViewFragment);

		// Nothing is loaded when the extras carried no URL or an empty one.
		if (!TextUtils.isEmpty(mExternalUrl)) {
			mSeatUpgradeWebViewFragment.loadUrl(mExternalUrl);
		}
	}

	@Override
	public void onBackPressed() {
		// When navigateBack returns false, Back falls through to the default activity behaviour.
		if (!mSeatUpgradeWebViewFragment.navigateBack()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean showSponsorLogo() {
		return false;
	}
}
