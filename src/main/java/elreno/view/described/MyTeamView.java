/*
 * Shows one followed team as a logo, plus either a team-count badge or a remove marker. update
 * stores the descriptor and sets up the views, and the click handler later reads that stored
 * descriptor, so update must run before a click can be handled. Clicking a team that has children
 * opens RelatedOrgFavoriteActivity with the team's id. Clicking any other team sends an unfollow
 * request for the authenticated customer and, when the request completes, broadcasts an
 * "orgsUpdated" intent.
 */
package elreno.view.described;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.FollowedTeamDescriptor;
import com.melrera.elreno.fan360.organization.OrgFollowUpdate;

import okhttp3.ResponseBody;

import retrofit2.Call;

import elreno.manager.AuthenticationManager;
import elreno.module.favorites.RelatedOrgFavoriteActivity;
import elreno.service.retrofit.RetrofitRelatedOrgsService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.view.SimpleAssetImageView;
import elreno.view.UpdatableView;

public class MyTeamView extends FrameLayout implements UpdatableView<FollowedTeamDescriptor> {

    private SimpleAssetImageView mTeamLogoView;
    private TextView mTeamCountView;
    private View mRemoveTeamView;
    /**
     * Last descriptor passed to update; onTeamClicked reads its id and hasChildren flag.
     */
    private FollowedTeamDescriptor mData;

    public MyTeamView(Context context) {
        this(context, null);
    }

    public MyTeamView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTeamView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MyTeamView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.my_team_icon, this);

        mTeamLogoView = findViewById(R.id.teamLogo);
        mTeamCountView = findViewById(R.id.teamCountView);
        mRemoveTeamView = findViewById(R.id.removeTeamView);

        mTeamLogoView.setRetainImage(true);
    }

    @Override
    public void update(FollowedTeamDescriptor data) {
        this.mData = data;

        mTeamLogoView.loadExternalAsset(this.mData.logo);

        // A team with children shows a count badge only when teamCount is positive (for example, 3
        // shows "3" and 0 hides the badge). A team without children shows the remove marker
        // instead.
        if (mData.hasChildren) {
            mRemoveTeamView.setVisibility(GONE);

            int teamCount = mData.teamCount;
            if (teamCount > 0) {
                mTeamCountView.setText(String.valueOf(teamCount));
                mTeamCountView.setVisibility(VISIBLE);
            } else {
                mTeamCountView.setVisibility(GONE);
            }
        } else {
            mRemoveTeamView.setVisibility(VISIBLE);
            mTeamCountView.setVisibility(GONE);
        }

        // The click listener is attached only in the editable case; a non-editable team also loses
        // the remove marker even when it has no children.
        if (mData.isEditable) {
            setOnClickListener(this::onTeamClicked);
        } else {
            mRemoveTeamView.setVisibility(GONE);
        }
    }

    private void onTeamClicked(View view) {
        if (mData.hasChildren) {
            Intent intent = new Intent(getContext(), RelatedOrgFavoriteActivity.class);
            intent.putExtra("orgId", mData.id);
            getContext().startActivity(intent);
        } else {
            AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
            String customerId = authenticationManager.getAuthenticatedCustomerId(getContext());
            RetrofitRelatedOrgsService service = RetrofitFan360ServiceProvider
                    .getRetrofitServiceForClass(getContext(), RetrofitRelatedOrgsService.class);

            OrgFollowUpdate orgFollowUpdate = new OrgFollowUpdate(mData.id);
            // Setting following to false turns the favoriteOrg call into an unfollow of mData.id.
            orgFollowUpdate.following = false;

            Call<ResponseBody> request = service.favoriteOrg(customerId, orgFollowUpdate);
            // The broadcast is sent from the completion callback rather than right after enqueue,
            // so it follows the server's response.
            request.enqueue(ElrenoCallback.of(ResponseBody.class)
                    .onComplete(this::notifyDataChanged));
        }
    }

    /**
     * Ignores the call argument; it exists only to match the completion callback's signature.
     */
    private void notifyDataChanged(Call<ResponseBody> call) {
        getContext().sendBroadcast(new Intent("orgsUpdated"));
    }
}
