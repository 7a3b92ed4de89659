/*
 * Binds a communication to a detail fragment. Once createScreen runs with data, it looks up the
 * fragment at the id the subclass supplies and hands it the communication. That same fragment then
 * supplies the video view that the parent activity pauses, resumes and releases.
 */
package elreno.module.dimension.view;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.InfoCommRowDescriptor;

import elreno.module.video.ElrenoExoPlayerView;

public abstract class BaseCommunicationDetailActivity<T extends InfoCommRowDescriptor> extends CommunicationExpandedActivity<T> {

    private BaseCommunicationDetailFragment mDetailFragment;

    @Override
    public String getGAScreenName() {
        return getString(R.string.ga_screen_communication);
    }

    @Override
    protected void createScreen() {
        if (mData != null) {
            // The view at getFragmentId must be a BaseCommunicationDetailFragment, or this cast
            // throws.
            mDetailFragment = (BaseCommunicationDetailFragment) getSupportFragmentManager().findFragmentById(getFragmentId());
            if (mDetailFragment != null) {
                mDetailFragment.setCommunication(mData);
            }
        }
    }

    @Override
    protected ElrenoExoPlayerView getVideoView() {
        // Stays null until createScreen has found the fragment, so the parent's lifecycle handlers
        // skip the player before then.
        if (mDetailFragment == null) {
            return null;
        }
        return mDetailFragment.getVideoView();
    }

    protected abstract int getFragmentId();
}
