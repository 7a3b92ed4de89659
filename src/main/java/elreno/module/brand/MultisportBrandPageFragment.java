/*
 * Lets the user pick one related org from a grouped list and then shows that org's brand page. The
 * grouped list is loaded whenever the page is resumed while visible or becomes visible. It is fed
 * into one shared RelatedOrgGroupAdapterHelper, which backs both the full-screen chooser
 * RecyclerView and the Spinner. A spinner selection stores the org as the default, cancels any
 * page config request still running, and triggers a refresh. The refresh asks for the view page
 * config of that org. mCurrentOrg is the state both halves share: the picker path sets it, and
 * refresh reads it.
 */
package elreno.module.brand;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.TabConfig;
import com.melrera.elreno.fan360.config.TabConfigTypeCode;
import com.melrera.elreno.fan360.config.ViewDescriptorConfig;
import com.melrera.elreno.fan360.config.viewDescriptor.FollowErrorDescriptor;
import com.melrera.elreno.fan360.organization.RelatedOrg;
import com.melrera.elreno.fan360.organization.RelatedOrgListDisplayGroup;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import retrofit2.Call;
import retrofit2.Response;

import elreno.ElrenoConfig;
import elreno.module.BaseViewPageFragment;
import elreno.module.brand.adapter.RelatedOrgGroupAdapterHelper;
import elreno.module.brand.adapter.RelatedOrgGroupRecyclerAdapter;
import elreno.module.brand.adapter.RelatedOrgGroupSpinnerAdapter;
import elreno.module.brand.adapter.RelatedOrgSelectedListener;
import elreno.module.main.ConfigurableTab;
import elreno.module.main.ElrenoLogger;
import elreno.service.ElrenoError;
import elreno.service.retrofit.RetrofitRelatedOrgsService;
import elreno.service.retrofit.RetrofitViewPageService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.setting.ElrenoSettings;
import elreno.util.LocalizedStringUtil;
import elreno.util.ResourceUtil;
import elreno.view.TabNameProvider;
import elreno.view.described.FollowErrorView;

public class MultisportBrandPageFragment extends BaseViewPageFragment implements RelatedOrgSelectedListener, TabNameProvider, ConfigurableTab {

    /**
     * Set by configureTab; its name becomes the action bar title once an org is chosen.
     */
    private TabConfig mTabConfig;
    /**
     * The page config request made by refresh for the current org. It is cancelled when the org
     * changes or the picker is shown, and cleared in onResponse once that same call answers.
     */
    private Call<ViewDescriptorConfig> mCurrentCall;
    private RecyclerView mInitialRecycler;
    /**
     * Created once on the first loaded list and then refilled, so the recycler and spinner
     * adapters built afterwards read the same flat list.
     */
    private RelatedOrgGroupAdapterHelper mAdapterHelper;
    private Spinner mSpinner;
    private FollowErrorView mFollowErrorView;
    /**
     * Last list applied; an equal list from a later reload is ignored, so the adapters and spinner
     * are not rebuilt.
     */
    private List<RelatedOrgListDisplayGroup> mOrgDisplayListGroup;
    /**
     * Id of the chosen org, read from settings at start and replaced on every new selection;
     * refresh requests nothing while it is null or empty.
     */
    private String mCurrentOrg;
    /**
     * Returned by getTabName; null until either the choose-sport title or the config name has been
     * set.
     */
    private String mTabName;

    @Override
    protected int getLayoutId() {
        return R.layout.multisport_brand_page_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflated = super.onCreateView(inflater, container, savedInstanceState);

        if (inflated != null) {
            mInitialRecycler = inflated.findViewById(R.id.msChooserRecycler);
            mInitialRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            mSpinner = inflated.findViewById(R.id.msSpinner);
            mFollowErrorView = inflated.findViewById(R.id.followErrorView);
        }

        return inflated;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProgress();
        // A stored default org skips the picker here, but initializeGroup still checks that the id
        // exists in the loaded list.
        if (getContext() != null && ElrenoSettings.INSTANCE.hasDefaultOrg(getContext())) {
            mCurrentOrg = ElrenoSettings.INSTANCE.getDefaultOrg(getContext());
        }

        if (mCurrentOrg == null) {
            showDefaultSportPicker();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while the page is visible; refreshOnVisible covers the page becoming visible
        // later.
        if (getUserVisibleHint()) {
            loadMultisportList();
        }
    }

    @Override
    protected void refreshOnVisible(boolean isVisible) {
        super.refreshOnVisible(isVisible);
        if (isVisible) {
            loadMultisportList();
        }
    }

    private void loadMultisportList() {
        if (getContext() != null) {
            RetrofitRelatedOrgsService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(getContext(), RetrofitRelatedOrgsService.class);
            // On success the grouped list goes to initializeGroup, on failure the error goes to
            // showFollowError.
            service
                .getRelatedOrgDisplayListGrouped(ElrenoConfig.organizationMnemonic())
                .enqueue(ElrenoCallback.ofList(RelatedOrgListDisplayGroup.class)
                    .onSuccess((call, response) -> initializeGroup(response.body()))
                    .onFailure((call, error) -> showFollowError(error)));
        }
    }

    private void showFollowError(Throwable error) {
        // Returns without touching any view when isValid reports false.
        if (!isValid()) {
            return;
        }
        if (error instanceof ElrenoError) {
            ElrenoError elrenoError = (ElrenoError) error;
            // Only a 404 that carries a non-empty message is shown inline, in the follow error
            // view with the chooser list emptied. Every other failure, including a 404 without a
            // message, falls through to the generic error.
            if (elrenoError.getCode() == 404) {
                if (!TextUtils.isEmpty(elrenoError.getFan360Error().message)) {
                    mFollowErrorView.setVisibility(View.VISIBLE);
                    mInitialRecycler.setVisibility(View.VISIBLE);
                    if (mInitialRecycler.getAdapter() != null) {
                        ((RelatedOrgGroupRecyclerAdapter) mInitialRecycler.getAdapter()).clear();
                    }
                    FollowErrorDescriptor followErrorDescriptor = FollowErrorDescriptor.generateDefault(getContext(), elrenoError.getFan360Error().message);
                    mFollowErrorView.init(followErrorDescriptor);
                    return;
                }
            }
        }
        ElrenoLogger.showGenericError(getActivity(), error);
    }

    @Override
    public Optional<Call<ViewDescriptorConfig>> refresh(Context context, String pageName) {
        RetrofitViewPageService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitViewPageService.class);
        // An absent or empty org gives an empty Optional and no request. Otherwise the new call is
        // also kept in mCurrentCall so a later org change can cancel it.
        return Optional.ofNullable(mCurrentOrg)
            .filter(s -> !TextUtils.isEmpty(s))
            .map(id -> mCurrentCall = service.getViewPageConfigByType(mCurrentOrg, TabConfigTypeCode.ELRENO_BRAND_PAGE.toString(), pageName));
    }

    @Override
    public void onResponse(Call<ViewDescriptorConfig> call, Response<ViewDescriptorConfig> response) {
        // Clears the tracked call only if this response belongs to it, so an older call answering
        // late does not drop the reference to a newer one.
        if (call.equals(mCurrentCall)) {
            mCurrentCall = null;
        }
        super.onResponse(call, response);
    }

    private void initializeGroup(List<RelatedOrgListDisplayGroup> orgDisplayListGroup) {
        // The follow error view is hidden on every successful load, even when the list turns out
        // unchanged.
        mFollowErrorView.setVisibility(View.GONE);
        if (orgDisplayListGroup.equals(mOrgDisplayListGroup)) {
            return;
        }
        mOrgDisplayListGroup = orgDisplayListGroup;

        setupAdapterHelper(mOrgDisplayListGroup);

        RelatedOrg selectedItem = null;

        if (!TextUtils.isEmpty(mCurrentOrg)) {
            selectedItem = findSelectedItemById(mOrgDisplayListGroup, mCurrentOrg);
        }

        // No stored org, or a stored id that is missing from the new list, shows the recycler
        // chooser and clears the stored default.
        if (selectedItem == null) {
            mInitialRecycler.setAdapter(new RelatedOrgGroupRecyclerAdapter(mAdapterHelper));
            showDefaultSportPicker();
        }

        initializeSpinner(selectedItem, new RelatedOrgGroupSpinnerAdapter(mAdapterHelper));
    }

    private void initializeSpinner(RelatedOrg selectedItem, RelatedOrgGroupSpinnerAdapter adapter) {
        mSpinner.setAdapter(adapter);
        // The saved org is preselected before the listener is attached. indexOf counts header
        // placeholders, so the index matches the spinner's positions.
        if (selectedItem != null) {
            mSpinner.setSelection(mAdapterHelper.indexOf(selectedItem));
        }

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RelatedOrg selected = (RelatedOrg) parent.getAdapter().getItem(position);
                // Header positions give a null item and are ignored.
                if (selected != null) {
                    updateDataForSelectedOrg(selected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Nullable
    private RelatedOrg findSelectedItemById(List<RelatedOrgListDisplayGroup> orgDisplayListGroup, String mCurrentOrg) {
        // Walks every group's children in order and returns the first whose id equals the given
        // id, or null if none matches.
        return orgDisplayListGroup.stream()
            .flatMap(group -> group.getChildren().stream())
            .filter(relatedOrg -> mCurrentOrg.equals(relatedOrg.id))
            .findFirst()
            .orElse(null);
    }

    private void setupAdapterHelper(List<RelatedOrgListDisplayGroup> orgDisplayListGroup) {
        // The fragment registers itself as listener, so onRelatedOrgSelected is reached through
        // the helper's setSelectedItem.
        if (mAdapterHelper == null) {
            mAdapterHelper = new RelatedOrgGroupAdapterHelper(orgDisplayListGroup);
            mAdapterHelper.setRelatedOrgSelectedListener(this);
        } else {
            mAdapterHelper.setData(orgDisplayListGroup);
        }
    }

    private void showDefaultSportPicker() {
        if (getContext() != null) {
            // Clearing the stored default means the next start shows the picker again until an org
            // is chosen.
            ElrenoSettings.INSTANCE.setDefaultOrg(getContext(), null);
        }

        // Stops any page config request still running for the previous org.
        if (mCurrentCall != null) {
            mCurrentCall.cancel();
        }
        mInitialRecycler.setVisibility(View.VISIBLE);

        setChooseSportTitle();
    }

    private void setChooseSportTitle() {
        mTabName = ResourceUtil.getBrandedStringByName(getContext(), "multisport_nav_unauthenticated_header");
        // The title reaches the action bar only while this page is visible, but mTabName is set
        // either way for getTabName.
        if (getActionBar() != null && getUserVisibleHint()) {
            getActionBar().setTitle(mTabName);
        }
    }

    private void updateDataForSelectedOrg(RelatedOrg org) {
        // Choosing the org that is already current does nothing.
        if (!Objects.equals(mCurrentOrg, org.id)) {
            if (mCurrentCall != null) {
                mCurrentCall.cancel();
            }

            // The old call is cancelled and the adapter cleared before mCurrentOrg changes.
            // mCurrentOrg must be set before onRefreshInternal, because refresh reads it to build
            // the new request.
            showProgress();
            clearAdapter();
            updateAdapter();
            mCurrentOrg = org.id;
            onRefreshInternal();

            if (getContext() != null) {
                ElrenoSettings.INSTANCE.setDefaultOrg(getContext(), org.id);
            }

            // Without a tab config the title stays as it was, for example the choose-sport header.
            if (mTabConfig != null) {
                updateTabNameFromConfig();
            }
        }
    }

    private void updateTabNameFromConfig() {
        // Needs both an action bar and a context; otherwise mTabName is left unchanged.
        if (getActionBar() != null && getContext() != null) {
            mTabName = LocalizedStringUtil.getString(getContext(), mTabConfig.name);
            getActionBar().setTitle(mTabName);
        }
    }

    @Override
    public void onRelatedOrgSelected(int indexOf) {
        // Hides the chooser list and moves the spinner; when the position changes, the spinner's
        // item listener then loads the org through updateDataForSelectedOrg.
        mInitialRecycler.setVisibility(View.GONE);
        mSpinner.setSelection(indexOf);
    }

    @Override
    public String getTabName() {
        return mTabName;
    }

    @Override
    public void configureTab(TabConfig tabConfig) {
        this.mTabConfig = tabConfig;
        // The config name is applied only when no title exists yet, so a choose-sport title
        // already set is kept.
        if (mTabName == null) {
            updateTabNameFromConfig();
        }
    }
}
