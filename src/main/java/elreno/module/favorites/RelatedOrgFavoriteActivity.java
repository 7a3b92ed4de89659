/*
 * Screen for one org's related favorites, grouped by level, where the user can change which teams
 * are followed and save the changes. The org id arrives through the ORG_ID extra. onCreate loads
 * the favorites for that org and the authenticated customer, fills in the header (name, logo,
 * location) and builds a ViewPager with one page per level. Tabs are shown only when there is more
 * than one level. The Save action sends back the wrapper the pager adapter was built with, then
 * closes the screen on success. A 404 on load shows a no-teams message and leaves.
 */
package elreno.module.favorites;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.organization.RelatedOrgFavoritesWrapper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.manager.AuthenticationManager;
import elreno.module.ModuleActivity;
import elreno.module.main.ElrenoLogger;
import elreno.service.retrofit.RetrofitRelatedOrgsService;
import elreno.service.retrofit.callback.ElrenoRetrofitCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.view.AbstractAssetImageView;

public class RelatedOrgFavoriteActivity extends ModuleActivity {

    /**
     * Extra key also used by FollowedTeamItemView when it starts this screen.
     */
    public static final String ORG_ID = "orgId";

    /**
     * Stays null when the extra is missing, and is still passed to both requests.
     */
    private String mOrgId;

    private RetrofitRelatedOrgsService mRelatedOrgsService;

    private AbstractAssetImageView mLogo;
    private TextView mName;
    private TextView mDetails;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    @Override
    public void parseExtras(Bundle arguments) {
        super.parseExtras(arguments);

        if (arguments != null && arguments.containsKey(ORG_ID)) {
            mOrgId = arguments.getString(ORG_ID);
        }
    }

    @Override
    public int getContentResourceID() {
        return R.layout.activity_related_org_favorites;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLogo = findViewById(R.id.logo);
        mName = findViewById(R.id.name);
        mDetails = findViewById(R.id.details);

        mViewPager = findViewById(R.id.viewPager);
        mTabLayout = findViewById(R.id.tabLayout);

        mRelatedOrgsService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitRelatedOrgsService.class);

        // Progress stays visible until onSuccess, onFailure or the non-404 error path hides it.
        showProgress();
        mRelatedOrgsService.getRelatedOrgFavorites(mOrgId, AuthenticationManager.getInstance().getAuthenticatedCustomerId(this)).enqueue(new ElrenoRetrofitCallback<RelatedOrgFavoritesWrapper>() {
            @Override
            public void onSuccess(Call<RelatedOrgFavoritesWrapper> call, Response<RelatedOrgFavoritesWrapper> response) {
                hideProgress();
                RelatedOrgFavoritesWrapper body = response.body();
                // Assumes a successful response has a non-null body.
                mName.setText(body.name);

                // When there is no logo, the image view is removed from the layout rather than
                // loaded empty.
                if (!TextUtils.isEmpty(body.logo)) {
                    mLogo.setVisibility(View.VISIBLE);
                    mLogo.loadExternalAsset(Uri.parse(body.logo));
                } else {
                    mLogo.setVisibility(View.GONE);
                }

                mDetails.setText(body.location);

                // Built only after a successful load. The Save action depends on this adapter
                // existing and reads its wrapper back through getUpdatedState.
                mViewPager.setAdapter(new RelatedOrgFavoriteViewPagerAdapter(getSupportFragmentManager(), body));

                // With exactly one level, the tab strip is hidden. With three levels, for example,
                // the tabs are shown, titled by each level's name through getPageTitle.
                if (body.levels.size() == 1) {
                    mTabLayout.setVisibility(View.GONE);
                } else {
                    mTabLayout.setVisibility(View.VISIBLE);
                    mTabLayout.setupWithViewPager(mViewPager);
                }
            }

            @Override
            public void onFailure(Call<RelatedOrgFavoritesWrapper> call, Throwable t) {
                hideProgress();
                ElrenoLogger.showGenericError(RelatedOrgFavoriteActivity.this, t);
            }

            @Override
            protected void onHttpError(Call<RelatedOrgFavoritesWrapper> call, Response<RelatedOrgFavoritesWrapper> response) {
                // A 404 shows a message and closes the screen. Any other HTTP error goes to
                // onFailure with a null throwable, which hides progress and shows the generic
                // error.
                if (response.code() == 404) {
                    ElrenoLogger.showPrettyError(RelatedOrgFavoriteActivity.this, getString(R.string.favorites_search_no_teams));
                    onBackPressed();
                } else {
                    onFailure(call, null);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_save, menu);
        // The save item is enabled as soon as the menu is created, even before the data has
        // loaded.
        menu.getItem(0).setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionSave) {
            showDialogProgress();
            // There is no adapter until the load succeeds, so a save tapped earlier ends here with
            // an error instead of a request.
            if (mViewPager.getAdapter() == null) {
                hideProgress();
                ElrenoLogger.showOopsError(this);
                return true;
            }

            // Sends the wrapper object the adapter was built with.
            RelatedOrgFavoritesWrapper update = ((RelatedOrgFavoriteViewPagerAdapter) mViewPager.getAdapter()).getUpdatedState();
            mRelatedOrgsService.updateRelatedOrgFavorites(mOrgId, AuthenticationManager.getInstance().getAuthenticatedCustomerId(this), update)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // A non-2xx status takes the same path as a network failure: progress
                            // hidden and a generic error with a null throwable.
                            if (!response.isSuccessful()) {
                                onFailure(call, null);
                                return;
                            }
                            hideProgress();
                            ElrenoLogger.showSuccess(RelatedOrgFavoriteActivity.this, R.string.profile_update_success);
                            // The screen closes only after a successful save.
                            onBackPressed();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            hideProgress();
                            ElrenoLogger.showGenericError(RelatedOrgFavoriteActivity.this, t);
                        }
                    });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean showSponsorLogo() {
        return false;
    }

    /**
     * Pager adapter over the loaded wrapper: one page per level, titled by the level name, with
     * the page's fragment built from that level's groups.
     */
    private static final class RelatedOrgFavoriteViewPagerAdapter extends FragmentStatePagerAdapter {

        private final RelatedOrgFavoritesWrapper mFavorites;

        public RelatedOrgFavoriteViewPagerAdapter(FragmentManager fm, RelatedOrgFavoritesWrapper favorites) {
            super(fm);

            mFavorites = favorites;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets only the groups of its own level.
            return RelatedOrgFavoriteGroupFragment.newInstance(mFavorites.levels.get(position).groups);
        }

        @Override
        public int getCount() {
            return mFavorites.levels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFavorites.levels.get(position).name;
        }

        public RelatedOrgFavoritesWrapper getUpdatedState() {
            return mFavorites;
        }
    }
}
