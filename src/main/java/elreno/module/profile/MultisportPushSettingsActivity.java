/*
 * Shows the user's push subscriptions as one row for the main organization and one row per related
 * sub-organization, and each row opens a PushSettingsDialog. The subscription lists arrive as
 * extras in parseExtras. onCreate then starts two parallel requests, one for the sub-org config
 * and one for the organization, and each reports to serviceCompleted, which hides the progress
 * indicator once both have finished. Rows are inflated from settings_row into two containers.
 * Saving a dialog goes through NewPushManager and, on success, replaces the stored current list
 * for that row so the next dialog opens with it.
 */
package elreno.module.profile;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.ConfigWrapper;
import com.melrera.elreno.fan360.config.SubOrgConfig;
import com.melrera.elreno.fan360.organization.Organization;
import com.melrera.elreno.fan360.organization.OrganizationRelationship;
import com.melrera.elreno.fan360.push.Subscription;

import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.ElrenoConfig;
import elreno.manager.NewPushManager;
import elreno.module.ElrenoActivity;
import elreno.module.main.ElrenoLogger;
import elreno.module.profile.dialog.PushSettingsDialog;
import elreno.push.PushFilterUtils;
import elreno.service.retrofit.RetrofitConfigService;
import elreno.service.retrofit.RetrofitOrganizationService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

/**
 * A screen that displays push notification subscriptions broken up by suborg.
 * One notification that appends to the organization is displayed and
 * when clicked allows the user to change their subs
 *
 */
public class MultisportPushSettingsActivity extends ElrenoActivity {
    /**
     * Extra keys. Both lists are read only when the available-subscriptions key is present, so an
     * intent carrying only current subscriptions leaves both fields null.
     */
    public final static String AVAILABLE_SUBS = "availableSubs";
    public final static String CURRENT_SUBS = "currentSubs";

    /**
     * Unfiltered lists from the extras, later split per organization; either may be null.
     */
    private List<Subscription> mAvailableSubs;
    private List<Subscription> mCurrentSubs;

    /**
     * Subscriptions grouped by related organization. LinkedHashMap iterates in insertion order, so
     * sub-org rows are added in the order the filter produced them. The available map stays null
     * when no available list was passed, and then no sub-org row is built.
     */
    private LinkedHashMap<OrganizationRelationship, List<Subscription>> mAvailablePushSubscriptionMap;
    LinkedHashMap<OrganizationRelationship, List<Subscription>> mCurrentPushSubscriptionMap;
    /**
     * Current and available subscriptions for the main organization only, filtered by its id; the
     * current list is replaced after a successful save.
     */
    List<Subscription> mOrgCurrentSubs;
    private List<Subscription> mOrgAvailableSubs;
    private Organization mOrganization;

    /**
     * Counts how many of the two startup requests have finished, and records whether either of
     * them failed.
     */
    private int mCount;
    private boolean mIsError;

    @Override
    public int getContentResourceID() {
        return R.layout.multisport_push_settings_activity;
    }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);

        if (extras != null && extras.containsKey(AVAILABLE_SUBS)) {
            mAvailableSubs = extras.getParcelableArrayList(AVAILABLE_SUBS);
            mCurrentSubs = extras.getParcelableArrayList(CURRENT_SUBS);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Progress is shown before both requests start and is hidden only when serviceCompleted
        // has been reached twice.
        showProgress();
        getSubOrgs();
        createOrganizationPushButton();
    }

    private void getSubOrgs() {
        RetrofitConfigService configService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitConfigService.class);
        Call<List<ConfigWrapper<SubOrgConfig>>> call = configService.getSubOrgConfig(ElrenoConfig.organizationMnemonic());
        call.enqueue(new Callback<List<ConfigWrapper<SubOrgConfig>>>() {
            @Override
            public void onResponse(Call<List<ConfigWrapper<SubOrgConfig>>> call, Response<List<ConfigWrapper<SubOrgConfig>>> response) {
                // Only the first config wrapper is used. An unsuccessful response, a null or empty
                // body, or a null first entry is routed through onFailure, so it still counts
                // toward completion and flags the error.
                if (response.isSuccessful() && response.body() != null && response.body().size() > 0 && response.body().get(0) != null) {
                    // Once all sub orgs are retrieved, check to see if all async calls have completed
                    serviceCompleted();
                    List<OrganizationRelationship> relatedOrgs = response.body().get(0).config.relatedOrgs;
                    if (mAvailableSubs != null) {
                        mAvailablePushSubscriptionMap = PushFilterUtils.filterMultisportSubscriptions(mAvailableSubs, relatedOrgs);
                    }
                    if (mCurrentSubs != null) {
                        // Without current subscriptions an empty map is used, so lookups in the
                        // click handler return null instead of throwing.
                        mCurrentPushSubscriptionMap = PushFilterUtils.filterMultisportSubscriptions(mCurrentSubs, relatedOrgs);
                    } else {
                        mCurrentPushSubscriptionMap = new LinkedHashMap<>();
                    }
                    if (null != mAvailablePushSubscriptionMap && !mAvailablePushSubscriptionMap.isEmpty()) {
                        final ViewGroup viewGroup = findViewById(R.id.subOrganizations);

                        for (final OrganizationRelationship relationship : mAvailablePushSubscriptionMap.keySet()) {
                            final List<Subscription> subscriptions = mAvailablePushSubscriptionMap.get(relationship);
                            // A relationship with no available subscriptions gets no row.
                            if (subscriptions != null && !subscriptions.isEmpty()) {
                                final TextView orgTextView = (TextView) getLayoutInflater().inflate(R.layout.settings_row,
                                        viewGroup, false);
                                orgTextView.setText(relationship.name);
                                orgTextView.setOnClickListener(v -> {
                                    // Both lists are looked up at click time, so a row reopened
                                    // after a save shows the list stored by the update listener.
                                    // currentSubs can be null when the map has no entry for this
                                    // relationship.
                                    final List<Subscription> currentSubs = mCurrentPushSubscriptionMap.get(relationship);
                                    final List<Subscription> availableSubs = mAvailablePushSubscriptionMap.get(relationship);
                                    PushSettingsDialog pushSettingsDialog =
                                            PushSettingsDialog.newInstance(MultisportPushSettingsActivity.this.getBaseContext(),
                                                    availableSubs, currentSubs, relationship.name);


                                    pushSettingsDialog.setOnPushSettingsUpdatedListener(
                                            generateOnPushSettingsUpdateListener(relationship, currentSubs));
                                    pushSettingsDialog.show(getSupportFragmentManager(), "notification manager");
                                });

                                if (viewGroup != null) {
                                    viewGroup.addView(orgTextView);
                                }
                            }
                        }
                    }
                } else {
                    ElrenoLogger.showDebugMessage(MultisportPushSettingsActivity.this, response);
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<ConfigWrapper<SubOrgConfig>>> call, Throwable t) {
                mIsError = true;
                serviceCompleted();
            }
        });
    }

    /**
     * Example: if the organization request fails first, mIsError becomes true and mCount is 1.
     * When the sub-org config then succeeds, mCount reaches 2, the progress is hidden and the oops
     * error is shown. Progress stays visible until both calls have reported.
     */
    private void serviceCompleted(){
        mCount++;
        if(mCount == 2){
            hideProgress();
            if(mIsError){
                ElrenoLogger.showOopsError(getApplicationContext());
            }
        }
    }

    private void createOrganizationPushButton() {
        RetrofitOrganizationService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitOrganizationService.class);
        Call<Organization> call = service.getOrganization(ElrenoConfig.organizationMnemonic());

        // ElrenoCallback routes a successful response to updatePushUiForOrg and a failure to
        // handleOrgLoadingError, and both paths call serviceCompleted.
        call.enqueue(ElrenoCallback.of(Organization.class)
                .onSuccess((orgCall, response) -> updatePushUiForOrg(response.body()))
                .onFailure((failedCall, t) -> handleOrgLoadingError(t)));
    }

    private void handleOrgLoadingError(Throwable error) {
        ElrenoLogger.showDebugMessage(this, error);
        mIsError = true;
        serviceCompleted();
    }

    private void updatePushUiForOrg(Organization organization) {
        // Nothing is drawn when the activity is finishing or no organization came back.
        serviceCompleted();
        if (!isFinishing() && organization != null) {
            final LayoutInflater inflater = LayoutInflater.from(this);
            final ViewGroup viewGroup = findViewById(R.id.organizationPushTopics);
            final TextView textView = (TextView) inflater.inflate(R.layout.settings_row, viewGroup, false);
            mOrganization = organization;
            textView.setText(mOrganization.name);

            if (mAvailableSubs != null) {
                // Filter the list so that only the subscriptions matching this organization ID are shown.
                mOrgAvailableSubs = PushFilterUtils.filterSubscriptions(mAvailableSubs, mOrganization.id);
            }

            if (mCurrentSubs != null) {
                mOrgCurrentSubs = PushFilterUtils.filterSubscriptions(mCurrentSubs, mOrganization.id);
            }

            // The handler reads mOrgAvailableSubs and mOrgCurrentSubs when tapped, so a save that
            // replaced mOrgCurrentSubs shows up the next time the dialog opens.
            textView.setOnClickListener(v -> {
                final PushSettingsDialog pushSettingsDialog =
                        PushSettingsDialog.newInstance(MultisportPushSettingsActivity.this.getBaseContext(),
                                mOrgAvailableSubs, mOrgCurrentSubs, mOrganization.name);

                // A null relationship tells the update listener to store the result in
                // mOrgCurrentSubs instead of in the sub-org map.
                pushSettingsDialog.setOnPushSettingsUpdatedListener(
                        generateOnPushSettingsUpdateListener(null, mOrgCurrentSubs));
                pushSettingsDialog.show(getSupportFragmentManager(), "notification manager");
            });

            if (viewGroup != null) {
                viewGroup.addView(textView);
            }
        }
    }

    /**
     * Builds the save handler for one row. It shows progress, asks NewPushManager to move from
     * currentSubs to newSubs, and on success stores newSubs either under relationship in
     * mCurrentPushSubscriptionMap or, when relationship is null, in mOrgCurrentSubs. An
     * unsuccessful response is passed to onFailure with a null throwable, which shows a generic
     * error and hides progress while leaving the stored lists unchanged.
     */
    private PushSettingsDialog.OnPushSettingsUpdatedListener generateOnPushSettingsUpdateListener(
            OrganizationRelationship relationship, List<Subscription> currentSubs) {
        return newSubs -> {
            showProgress();
            NewPushManager.getInstance(MultisportPushSettingsActivity.this)
                    .updatePushSubscriptions(MultisportPushSettingsActivity.this, currentSubs, newSubs, new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            if (response.isSuccessful()) {
                                ElrenoLogger.showSuccess(MultisportPushSettingsActivity.this, R.string.profile_update_success);

                                if (relationship != null) {
                                    // Update the notification settings map for the given Organization Relationship
                                    mCurrentPushSubscriptionMap.put(relationship, newSubs);
                                } else {
                                    mOrgCurrentSubs = newSubs;
                                }
                                hideProgress();
                            } else {
                                onFailure(call, null);
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            ElrenoLogger.showGenericError(MultisportPushSettingsActivity.this, t);
                            hideProgress();
                        }
                    });
        };
    }
}
