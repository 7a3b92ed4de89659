/*
 * Shows one followed-team row from a descriptor: its logo, name, follow text and a star indicator.
 * A tap on a row marked as having children opens RelatedOrgFavoriteActivity for that org. A tap on
 * any other row flips the follow state at once (both mFollowed and the star tint) and sends a
 * follow update through the related-orgs service. The view itself is the Retrofit callback for
 * that update: a completed response broadcasts "orgsUpdated", and a failure flips the state and
 * tint back. setHasChildren must be called before init, because init reads mHasChildren to decide
 * whether to draw the star.
 */
package elreno.module.favorites;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.FollowedTeamDescriptor;
import com.melrera.elreno.fan360.organization.OrgFollowUpdate;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.ElrenoConfig;
import elreno.manager.AuthenticationManager;
import elreno.service.retrofit.RetrofitRelatedOrgsService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.view.AbstractAssetImageView;
import elreno.view.UpdatableView;
import elreno.view.described.DescribedView;

final class FollowedTeamItemView extends DescribedView<FollowedTeamDescriptor> implements UpdatableView<FollowedTeamDescriptor>, Callback<ResponseBody> {

    private final AbstractAssetImageView mLogo;

    private final TextView mName;

    private final AbstractAssetImageView mFavoriteOrChildIndicator;

    private final TextView mFollowedText;


    /**
     * Org id taken from the last init; it is null until then and is used both as the ORG_ID extra
     * and as the target of the follow update.
     */
    private String mOrgId = null;

    /**
     * Chooses what a click does (navigate or toggle) and whether init draws the star.
     */
    private boolean mHasChildren;

    /**
     * Local follow state: init seeds it from the descriptor, onClick flips it before the request,
     * and onFailure flips it back.
     */
    private boolean mFollowed;

    public FollowedTeamItemView(Context context) {
        this(context, null);
    }

    public FollowedTeamItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowedTeamItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        getLayoutInflater().inflate(R.layout.view_related_org_group_display, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mLogo = findViewById(R.id.groupLogo);
        mLogo.setRetainImage(true);
        mName = findViewById(R.id.groupName);
        mFavoriteOrChildIndicator = findViewById(R.id.favoriteOrChildIndicator);
        mFavoriteOrChildIndicator.setRetainImage(true);
        mFollowedText = findViewById(R.id.groupFollowedText);
        // Taps on the whole row go to onClick below.
        setOnClickListener(this::onClick);
    }

    public void setHasChildren(boolean hasChildren) {
        mHasChildren = hasChildren;
    }

    @Override
    public void init(FollowedTeamDescriptor descriptor) {
        mOrgId = descriptor.id;
        mFollowed = descriptor.followed;
        mName.setText(descriptor.name);
        mFollowedText.setText(descriptor.followsString);

        // A null or empty logo still calls loadExternalAsset, with an empty Uri, rather than
        // skipping the call.
        if (!TextUtils.isEmpty(descriptor.logo)) {
            mLogo.loadExternalAsset(Uri.parse(descriptor.logo));
        } else {
            mLogo.loadExternalAsset(Uri.parse(""));
        }

        // Rows with children leave the indicator image from the layout untouched.
        if (!mHasChildren) {
            mFavoriteOrChildIndicator.setImageResource(R.drawable.gallery_icon_starcircle);
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // users of the same star resource.
            mFavoriteOrChildIndicator.getDrawable().mutate();
            if (mFollowed) {
                DrawableCompat.setTint(mFavoriteOrChildIndicator.getDrawable(), ElrenoConfig.callToActionColor(getContext()));
            } else {
                DrawableCompat.setTint(mFavoriteOrChildIndicator.getDrawable(), getResources().getColor(R.color.johns_card_divider));
            }
        }
    }

    @Override
    public void update(FollowedTeamDescriptor descriptor) {
        // A descriptor without valid data is ignored, and the row keeps what it shows.
        if (descriptor.hasValidData()) {
            init(descriptor);
        }
    }

    public void onClick(View view) {
        if (mHasChildren) {
            Intent intent = new Intent(getContext(), RelatedOrgFavoriteActivity.class);
            intent.putExtra(RelatedOrgFavoriteActivity.ORG_ID, mOrgId);

            getContext().startActivity(intent);
        } else {
            // The service and customer id are looked up on each tap.
            RetrofitRelatedOrgsService relatedOrgsService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(getContext(), RetrofitRelatedOrgsService.class);

            String customerId = AuthenticationManager.getInstance().getAuthenticatedCustomerId(getContext());

            OrgFollowUpdate update = new OrgFollowUpdate(mOrgId);

            // The requested value is the opposite of mFollowed, which flips along with the tint at
            // once, before any response.
            if (mFollowed) {
                update.following = false;
                DrawableCompat.setTint(mFavoriteOrChildIndicator.getDrawable(), getResources().getColor(R.color.johns_card_divider));
            } else {
                update.following = true;
                DrawableCompat.setTint(mFavoriteOrChildIndicator.getDrawable(), ElrenoConfig.callToActionColor(getContext()));
            }

            // From here on, mFollowed holds the requested value, not a confirmed one.
            mFollowed = update.following;
            // The view itself receives the result in onResponse or onFailure.
            relatedOrgsService.favoriteOrg(customerId, update).enqueue(this);
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Retrofit calls this for any completed HTTP response, error statuses included, so the
        // toggle is kept and listeners are only told to refresh.
        getContext().sendBroadcast(new Intent("orgsUpdated"));
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Undoes the toggle from onClick. For example, with mFollowed false, a tap sets it to true
        // with the call-to-action tint, and a failure here sets it back to false with the divider
        // tint.
        mFollowed = !mFollowed;
        DrawableCompat.setTint(mFavoriteOrChildIndicator.getDrawable(), mFollowed ? ElrenoConfig.callToActionColor(getContext()) : getResources().getColor(R.color.johns_card_divider));
    }
}
