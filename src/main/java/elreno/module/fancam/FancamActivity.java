/*
 * Hosts the fan camera screen. It reads event, venue, organisation and share details from either
 * the intent extras or a link URI. It then shows either a one-time instructions pager or the
 * camera fragment in the same container. When the instructions finish, the first-time flag is
 * cleared and the camera fragment is created with the parsed values. Volume key presses go to the
 * camera fragment when it implements OnVolumeButtonClickedListener.
 */
package elreno.module.fancam;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.DescriptorMetadataType;

import elreno.module.ElrenoActivity;
import elreno.module.main.ElrenoInstructionsFragment;
import elreno.setting.ElrenoSettings;

public class FancamActivity extends ElrenoActivity implements ElrenoInstructionsFragment.OnInstructionsCompletedListener {

    /**
     * Fragment tag used to find an existing camera fragment, such as one restored by the fragment
     * manager, before creating another.
     */
    private static final String FANCAM_FRAG = "fancamFragment";

    private String mEventId;
    private String mEventName;
    private String mVenueId;
    private String mOrgId;
    private String mShareText;

    /**
     * Set only by showFancamFragment, so while the instructions are shown it stays null and volume
     * keys keep their default behaviour.
     */
    private Fragment mFragment;

    /**
     * Implemented by the hosted fragment to receive volume up and down presses in place of the
     * system volume change.
     */
    public interface OnVolumeButtonClickedListener {
        void onVolumeButtonClicked();
    }

    @Override
    public int getContentResourceID() {
        return R.layout.fancam_activity;
    }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);

        // Extras are used only when both the event id and the org id are present, keyed by the
        // string form of each DescriptorMetadataType constant. Name and venue are optional, and
        // share text is never read from extras.
        if (extras != null
                && extras.containsKey(String.valueOf(DescriptorMetadataType.EVENT_ID))
                && extras.containsKey(String.valueOf(DescriptorMetadataType.ORG_ID))) {

            mEventId = extras.getString(String.valueOf(DescriptorMetadataType.EVENT_ID));
            mOrgId = extras.getString(String.valueOf(DescriptorMetadataType.ORG_ID));

            if (extras.containsKey(String.valueOf(DescriptorMetadataType.EVENT_PRIMARY_NAME))) {
                mEventName = extras.getString(String.valueOf(DescriptorMetadataType.EVENT_PRIMARY_NAME));
            }

            if (extras.containsKey(String.valueOf(DescriptorMetadataType.VENUE_ID))) {
                mVenueId = extras.getString(String.valueOf(DescriptorMetadataType.VENUE_ID));
            }

        } else if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();

            mEventId = uri.getQueryParameter("eventId");
            mEventName = uri.getQueryParameter("eventPrimaryName");
            mVenueId = uri.getQueryParameter("venueId");
            mOrgId = uri.getQueryParameter("orgId");
            mShareText = uri.getQueryParameter("shareText");
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first visit shows the instructions; this activity is their listener, so
        // finishing them leads to onInstructionsCompleted.
        if (ElrenoSettings.INSTANCE.isFirstTimeFanCamInstructions(this)) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            FancamInstructionsFragment fragment = new FancamInstructionsFragment();
            fragment.setOnInstructionsCompletedListener(this);
            transaction.replace(R.id.fragmentContainer, fragment);
            transaction.commit();

        } else {

            showFancamFragment();

        }


    }

    private void showFancamFragment() {
        // Reuses the tagged fragment when it already exists so a second instance is not stacked
        // over it, and keeps mFragment pointing at it for key forwarding.
        mFragment = getSupportFragmentManager().findFragmentByTag(FANCAM_FRAG);

        if (mFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            mFragment = FancamFragment.newInstance(mEventId, mEventName, mVenueId, mOrgId, mShareText);
            transaction.replace(R.id.fragmentContainer, mFragment, FANCAM_FRAG);
            transaction.commit();
        }


    }

    @Override
    public void onInstructionsCompleted() {
        // The flag is cleared before the camera is shown so that later launches skip the
        // instructions.
        ElrenoSettings.INSTANCE.setFirstTimeFanCamInstruction(this, false);
        showFancamFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mFragment != null && mFragment instanceof OnVolumeButtonClickedListener &&
                (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {

            ((OnVolumeButtonClickedListener) mFragment).onVolumeButtonClicked();

            // Returning true consumes the key, so the system volume is not changed.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
