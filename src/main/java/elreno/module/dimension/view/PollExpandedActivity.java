/*
 * Shows a poll: createScreen fills the layout's PollView with the poll data, and that view's
 * player is the one the base class drives for video.
 */
package elreno.module.dimension.view;

import android.os.Bundle;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.BaseQACommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.PollCommRowDescriptor;

import elreno.module.video.ElrenoExoPlayerView;
import elreno.view.googleCard.PollView;

public class PollExpandedActivity extends CommunicationExpandedActivity<PollCommRowDescriptor> {

    private PollView mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        withTransparentToolbar(findViewById(R.id.nestedScrollView), true);
    }

    @Override
    public int getContentResourceID() {
        return R.layout.base_poll_view_activity;
    }

    @Override
    protected void createScreen() {
        // mView is set only here, so getVideoView returns null until the screen has been built.
        mView = (PollView) findViewById(R.id.pollView);
        if (mData != null && mView != null) {
            mView.setData(mData, true);
        }
    }

    @Override
    protected Class<PollCommRowDescriptor> getDataType() {
        return PollCommRowDescriptor.class;
    }

    @Override
    protected ElrenoExoPlayerView getVideoView() {
        if(mView != null) {
            return mView.mElrenoExoPlayer;
        }
        return null;
    }
}
