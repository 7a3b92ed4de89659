/*
 * Builds the user's settings screen and keeps each control in step with the server or with local
 * settings. onResume takes a clone of the current account into mMutableAccount, fills the sections
 * through updateViews and registers as an AccountManager listener, which onPause removes. Switch
 * listeners edit that clone, show progress and send it, and the profile-update callbacks hide the
 * progress again. The terms, multisport, auto check-in and push sections each fetch config over
 * Retrofit and show, fill or hide their views from the async callbacks. Two push fetches share
 * mPushCounter so that the notifications dialog opens only after both have reported back.
 */
package elreno.module.profile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.config.AutoCheckInConfig;
import com.melrera.elreno.fan360.config.ConfigTypeCode;
import com.melrera.elreno.fan360.config.ConfigWrapper;
import com.melrera.elreno.fan360.config.SubOrgConfig;
import com.melrera.elreno.fan360.config.ViewDescriptorConfig;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;
import com.melrera.elreno.fan360.enums.OptInChannelTypeCode;
import com.melrera.elreno.fan360.enums.OptInValueTypeCode;
import com.melrera.elreno.fan360.organization.OrganizationRelationship;
import com.melrera.elreno.fan360.push.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.ElrenoConfig;
import elreno.domain.ElrenoGACategory;
import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.manager.NewPushManager;
import elreno.manager.ProfileUpdateType;
import elreno.module.ElrenoActivity;
import elreno.module.main.ElrenoLogger;
import elreno.module.profile.dialog.ProfilePasswordChangeDialogFragment;
import elreno.module.profile.dialog.PushSettingsDialog;
import elreno.service.retrofit.RetrofitConfigService;
import elreno.service.retrofit.RetrofitPushService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.setting.ElrenoSettings;
import elreno.util.ResourceUtil;
import elreno.util.ViewDescriptorUtils;
import elreno.view.described.DescribedView;

/**
 * Class that holds views and methods for a user's Settings.
 */
public class SettingsActivity extends ElrenoActivity
                              implements OnProfileUpdatedListener,
                                         ProfilePasswordChangeDialogFragment.OnPasswordChangedListener {

    /**
     * True when the user tapped the notifications link before both push fetches finished; the
     * fetch callback that brings mPushCounter to zero then opens the dialog. Cleared in onResume,
     * on a direct open and when the push switch is toggled.
     */
    private boolean mPushClicked;

    /**
     * Set while the push switch is put back after a failed change, so that no request is sent.
     */
    private boolean mRevertingPush;

    /**
     * Related organizations from the first sub-org config wrapper; null until checkMultisport gets
     * a usable response.
     */
    private List<OrganizationRelationship> mSubOrgs;

    /**
     * Working account that the switch listeners edit and send to AccountManager. Set from clone()
     * in onResume and replaced by the account passed to onProfileUpdateSucceeded.
     */
    Account mMutableAccount;

    /**
     * Topics the device is subscribed to, from updateSubscribedTopics or from the list saved after
     * a dialog update. Reset to null on each initPushSettings call.
     */
    ArrayList<Subscription> mSubscribed;
    /**
     * Topics the organization offers; null until the available-topics fetch succeeds, and the
     * dialog refuses to open while it is null or empty.
     */
    private ArrayList<Subscription> mAvailableSubscriptions;
    /**
     * Number of push fetches still outstanding before the dialog may open. Set to 2 in
     * initPushSettings, and each fetch callback that runs to the end takes one off.
     */
    AtomicInteger mPushCounter;

    /**
     * Sends the email opt-in change to the server and logs an opt-in or opt-out analytics event.
     */
    private CompoundButton.OnCheckedChangeListener mEmailUpdatedSwitched = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            // Acts only when the switch differs from the stored opt-in. Calls to setChecked that
            // just restore the account's own value, as initEmailSwitch does on each resume,
            // therefore send no update.
            if (mMutableAccount != null && isChecked != mMutableAccount.optedIn) {
                mMutableAccount.optedIn = isChecked;
                final AccountManager accountManager = AccountManager.getInstance();

                // The progress shown here is hidden in onProfileUpdateSucceeded or
                // onProfileUpdateFailed, which reach this activity as the listener it registers in
                // onResume.
                showProgress();
                accountManager.updateAccount(buttonView.getContext(), mMutableAccount);

                if (isChecked) {
                    FirebaseAnalyticsManager.getInstance(getBaseContext()).sendGAEvent(SettingsActivity.this, R.string.ga_email_opt_in, ElrenoGACategory.PROFILE, 0);
                }
                else {
                    FirebaseAnalyticsManager.getInstance(getBaseContext()).sendGAEvent(SettingsActivity.this, R.string.ga_email_opt_out, ElrenoGACategory.PROFILE, 0);
                }
            }
        }
    };

    /**
     * Writes the AUTO_CHECKIN opt-in into the working account and sends the whole account through
     * AccountManager.
     */
    private CompoundButton.OnCheckedChangeListener mCheckInUpdatedSwitched = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            if (mMutableAccount != null) {
                boolean oldValue = false;
                // The old value comes from the account rather than the switch, so setChecked in
                // initAutoCheckIn with the same value sends nothing.
                if(mMutableAccount.hasOptInByType(OptInChannelTypeCode.AUTO_CHECKIN)) {
                    oldValue = mMutableAccount.getOptInByType(OptInChannelTypeCode.AUTO_CHECKIN).optInValue.key.getBoolean();
                }

                // Progress, analytics and the update run only when the switch differs from the
                // stored AUTO_CHECKIN opt-in. An account with no such opt-in counts as false.
                if(isChecked != oldValue) {
                    showProgress();

                    if (isChecked) {
                        mMutableAccount.setOptInByType(OptInChannelTypeCode.AUTO_CHECKIN, OptInValueTypeCode.TRUE);
                        FirebaseAnalyticsManager.getInstance(getBaseContext()).sendGAEvent(SettingsActivity.this, R.string.ga_auto_checkin_opt_in, ElrenoGACategory.PROFILE, 0);
                    } else {
                        mMutableAccount.setOptInByType(OptInChannelTypeCode.AUTO_CHECKIN, OptInValueTypeCode.FALSE);
                        FirebaseAnalyticsManager.getInstance(getBaseContext()).sendGAEvent(SettingsActivity.this, R.string.ga_auto_checkin_opt_out, ElrenoGACategory.PROFILE, 0);
                    }

                    AccountManager.getInstance().updateAccount(buttonView.getContext(), mMutableAccount);
                }
            }
        }
    };

    /**
     * Auto play is stored only in local settings, so no progress or server call is involved; the
     * switch state is written straight through.
     */
    private CompoundButton.OnCheckedChangeListener mAutoPlaySwitchChange = (buttonView, isChecked) -> {
        ElrenoSettings.INSTANCE.setAutoPlayOnMobile(this, isChecked);

        if (isChecked) {
            FirebaseAnalyticsManager.getInstance(this).sendFirebaseEvent(getString(R.string.ga_auto_play_opt_in), null);
        } else {
            FirebaseAnalyticsManager.getInstance(this).sendFirebaseEvent(getString(R.string.ga_auto_play_opt_out), null);
        }
    };

    @Override
    public int getContentResourceID() {
        return R.layout.settings_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is set only when an action bar exists to show it.
        if (getSupportActionBar() != null) {
            initializeActivityTitleFromDeepLinkKey(getString(R.string.profile_settings_title));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A tap left pending from an earlier visit must not open the dialog once the fresh fetches
        // finish.
        mPushClicked = false;

        AccountManager accountManager = AccountManager.getInstance();
        // With no account nothing is filled in and no listener is registered.
        if (accountManager != null && accountManager.getAccount() != null) {
            // Works on the result of clone() rather than on the manager's own account, so the
            // listeners' edits go to the server only through updateAccount.
            mMutableAccount = accountManager.getAccount().clone();
            // updateViews must run only after mMutableAccount is set, because the email, password
            // and auto check-in sections read it.
            updateViews();

            // Registered on each resume and removed in onPause, so update results arrive only
            // while the screen is in the foreground.
            accountManager.addListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Logout logs a sign-out event and then hands over to AuthenticationManager; the item
        // counts as handled.
        if (item.getItemId() == R.id.profileLogout) {
            FirebaseAnalyticsManager.getInstance(this).sendGAEvent(this, R.string.ga_sign_out, ElrenoGACategory.LOGIN, 0);
            AuthenticationManager.getInstance().unauthenticate(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on each resume, so every init method resets its views and listeners instead of adding
     * to what is there. Several sections finish later in their own network callbacks.
     */
    private void updateViews() {
        // Terms of Service
        initTermsViews();

        // Edit Profile Link
        initEditProfile();
        initEmailSwitch();
        initChangePassword();

        // Multisport and Connected Accounts Link
        checkMultisport();
        initConnectedAccounts();

        // Push Notifications
        initPushSettings();

        // Auto Check-in
        initAutoCheckIn();

        // Auto Play on Mobile Setting
        initAutoPlaySetting();
    }

    /**
     * Loads the sub-organization config when multisport is enabled; the multisport container is
     * left as laid out until the response arrives.
     */
    private void checkMultisport() {
        if (ElrenoConfig.hasMultisport()) {
            RetrofitConfigService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitConfigService.class);
            Call<List<ConfigWrapper<SubOrgConfig>>> call = service.getSubOrgConfig(ElrenoConfig.organizationMnemonic());

            call.enqueue(new Callback<List<ConfigWrapper<SubOrgConfig>>>() {
                @Override
                public void onResponse(Call<List<ConfigWrapper<SubOrgConfig>>> call, Response<List<ConfigWrapper<SubOrgConfig>>> response) {
                    // Only the first config wrapper is used. A non-2xx status, a null body, an
                    // empty list or a null first entry all end in the hiding path.
                    if (response.isSuccessful() && (response.body() != null) && (response.body().size() > 0) && (response.body().get(0) != null)) {
                        mSubOrgs = response.body().get(0).config.relatedOrgs;
                        initMultisportSettings();
                    } else {
                        // Reuses the failure path with a null throwable so that every bad response
                        // hides the multisport container.
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<List<ConfigWrapper<SubOrgConfig>>> call, Throwable t) {
                    View container = findViewById(R.id.multisportContainer);
                    if (container != null) {
                        container.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void initMultisportSettings() {
        if (ElrenoConfig.hasMultisport() && mSubOrgs != null) {
            mSubOrgs.size();
        }
    }

    @Override
    public void onPause() {
        // The listener is removed before super.onPause, pairing with addListener in onResume so
        // AccountManager never calls back into a paused screen.
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager != null) {
            accountManager.removeListener(this);
        }

        super.onPause();
    }

    // OnProfileUpdatedListener methods
    @Override
    public void onProfileUpdateSucceeded(Account account) {
        // Stores the account passed in as the new working copy. The push callbacks also call this
        // with mMutableAccount itself, just to hide progress and show the success message.
        hideProgress();
        mMutableAccount = account;
        ElrenoLogger.showSuccess(this, R.string.profile_update_success);
    }

    @Override
    public void onProfileUpdateFailed(ProfileUpdateType type, Throwable throwable) {
        // The working account keeps whatever the listener wrote into it. The push callbacks call
        // this with null type and throwable to reuse the hide-and-error path.
        hideProgress();
        ElrenoLogger.showGenericError(SettingsActivity.this, throwable);
    }

    @Override
    public void onPasswordChanged(boolean didCheckAgainstServer) {
        // Shows the same success message whether or not the password was checked against the
        // server.
        ElrenoLogger.showSuccess(this, R.string.profile_update_success);
    }

    /**
     * Fetches the terms-of-service view descriptors and builds the terms section from them. When
     * the call fails or no entry matches, it falls back to the static terms and privacy links.
     */
    private void initTermsViews() {
        RetrofitConfigService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(getApplicationContext(), RetrofitConfigService.class);
        Call<List<ConfigWrapper<ViewDescriptorConfig>>> call = service.getViewDescriptorConfigByType(ElrenoConfig.organizationMnemonic(), ConfigTypeCode.PROFILE_TERMS_OF_SERVICE);

        call.enqueue(new Callback<List<ConfigWrapper<ViewDescriptorConfig>>>() {
            @Override
            public void onResponse(Call<List<ConfigWrapper<ViewDescriptorConfig>>> call, Response<List<ConfigWrapper<ViewDescriptorConfig>>> response) {
                if (response.isSuccessful()) {
                    // filter config
                    ConfigWrapper<ViewDescriptorConfig> tos = null;
                    // Entries whose type code key is not PROFILE_TERMS_OF_SERVICE are skipped.
                    // When several match, the last one wins because tos is overwritten on each
                    // match.
                    for (ConfigWrapper<ViewDescriptorConfig> config : response.body()) {
                        if (config.typeCd != null && config.typeCd.key != null &&
                            config.typeCd.key == ConfigTypeCode.PROFILE_TERMS_OF_SERVICE) {
                            tos = config;
                        }
                    }

                    if (tos != null) {
                        ViewGroup container = (ViewGroup) findViewById(R.id.termsContainer);
                        if (container != null && tos.config.viewDescriptors != null) {
                            // Clearing first keeps repeated resumes from stacking duplicate
                            // descriptor views.
                            container.removeAllViews();

                            // generate views from viewDescriptors
                            for (ViewDescriptor descriptor : tos.config.viewDescriptors) {
                                // Each descriptor yields its own DescribedView, which is
                                // initialized with that descriptor before being added to the
                                // container in list order.
                                DescribedView describedView = ViewDescriptorUtils.generateDescribedViewForDescriptor(SettingsActivity.this, descriptor);

                                describedView.init(descriptor);

                                container.addView(describedView);
                            }
                        }
                    } else {
                        // A successful response with no matching entry gets the same fallback as
                        // an error.
                        onFailure(call, null);
                    }
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onFailure(Call<List<ConfigWrapper<ViewDescriptorConfig>>> call, Throwable t) {
                // The fallback shows the old terms layout and wires default links that open the
                // si_terms_link and si_privacy_link URLs in a viewer.
                View oldTOS = findViewById(R.id.oldTOSlayout);
                if(oldTOS != null) {
                    oldTOS.setVisibility(View.VISIBLE);
                }
                TextView termsView = (TextView) findViewById(R.id.siTermsLink);
                TextView privacyView = (TextView) findViewById(R.id.siPrivacyLink);

                if (termsView != null) {
                    termsView.setText(R.string.app_terms_link);
                    termsView.setOnClickListener(v -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.si_terms_link)));
                        startActivity(intent);
                    });

                    // A branded terms link overrides the default one
                    int termsTextId = getResources().getIdentifier("brand_terms_link", "string", getPackageName());
                    if (termsTextId != 0) {
                        termsView.setOnClickListener(v -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(termsTextId)));
                            startActivity(intent);
                        });
                    }
                }

                if (privacyView != null) {
                    privacyView.setText(R.string.app_privacy_link);
                    privacyView.setOnClickListener(v -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.si_privacy_link)));
                        startActivity(intent);
                    });

                    // A branded privacy link overrides the default one
                    int privacyTextId = getResources().getIdentifier("brand_privacy_link", "string", getPackageName());
                    // With a branded privacy string present, both the text and the target change;
                    // the text becomes the branded team_name, a space, and the branded
                    // app_privacy_link.
                    if (privacyTextId != 0) {
                        privacyView.setText(ResourceUtil.getBrandedStringByName(SettingsActivity.this.getBaseContext(), "team_name") + " "
                                    + ResourceUtil.getBrandedStringByName(SettingsActivity.this.getBaseContext(), "app_privacy_link"));
                        privacyView.setOnClickListener(v -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(privacyTextId)));
                            startActivity(intent);
                        });
                    }
                }
            }
        });
    }

    /**
     * Shows the account's email opt-in and tints the thumb with the call-to-action color.
     */
    private void initEmailSwitch() {
        Switch emailSwitch = (Switch) findViewById(R.id.profileEmailSwitch);
        if (emailSwitch != null) {
            // The state is set before the listener is attached, so the initial setChecked cannot
            // fire mEmailUpdatedSwitched on this pass.
            emailSwitch.setChecked(mMutableAccount.optedIn);
            emailSwitch.getThumbDrawable().setColorFilter(ElrenoConfig.callToActionHighlight(this), PorterDuff.Mode.SRC_IN);
            emailSwitch.setOnCheckedChangeListener(mEmailUpdatedSwitched);
        }
    }

    private void initEditProfile() {
        TextView editProfile = (TextView) findViewById(R.id.editProfileLink);
        if (editProfile != null) {
            editProfile.setOnClickListener(view -> {
                Intent intent = new Intent(SettingsActivity.this, ProfileActivity.class);
                startActivity(intent);
            });
        }
    }

    /**
     * The change-password link is visible only for accounts with hasFan360 and is hidden for all
     * others. The click listener is attached either way.
     */
    private void initChangePassword() {
        TextView changePassword = (TextView) findViewById(R.id.changePasswordLink);
        if (changePassword != null) {
            if (!mMutableAccount.hasFan360()) {
                changePassword.setVisibility(View.GONE);
            } else {
                changePassword.setVisibility(View.VISIBLE);
            }

            changePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfilePasswordChangeDialogFragment fragment = ProfilePasswordChangeDialogFragment.newInstance();
                    // The dialog reports a successful change back through onPasswordChanged.
                    fragment.setOnPasswordChangeListener(SettingsActivity.this);
                    fragment.show(getSupportFragmentManager(), null);
                }
            });
        }
    }

    private void initConnectedAccounts() {
        TextView connectedAccounts = (TextView) findViewById(R.id.connectedAccountsLink);
        if (connectedAccounts != null) {
            connectedAccounts.setOnClickListener(view -> {
                Intent intent = new Intent(SettingsActivity.this, ConnectedAccountsActivity.class);
                startActivity(intent);
            });
        }
    }

    /**
     * Sets up the push section: the master switch, the notifications link and the two fetches that
     * feed the topics dialog. TargetApi matches Switch.getThumbDrawable, which Android added in
     * API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initPushSettings() {
        final View pushContainer = findViewById(R.id.pushContainer);
        if (ElrenoConfig.hasPush()) {
            // Clearing both lists and resetting the counter to 2 makes a dialog opened after this
            // resume rely only on the fetches started here.
            mAvailableSubscriptions = null;
            mSubscribed = null;
            mPushCounter = new AtomicInteger(2);

            if (pushContainer != null) {
                pushContainer.setVisibility(View.VISIBLE);
            }

            final Switch pushSwitch = (Switch) findViewById(R.id.profilePushSwitch);
            final TextView changeNotifications = (TextView) findViewById(R.id.profileNotifications);

            // Fetch the push topics available for the organization
            RetrofitPushService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitPushService.class);
            Call<List<Subscription>> call = service.getAvailablePushTopics(ElrenoConfig.organizationMnemonic());

            call.enqueue(new Callback<List<Subscription>>() {
                @Override
                public void onResponse(Call<List<Subscription>> call, Response<List<Subscription>> response) {
                    // Once the activity is finishing, the callback returns before touching the
                    // counter or opening a dialog.
                    if (isFinishing()) {
                        return;
                    }

                    if (response.isSuccessful()) {
                        mAvailableSubscriptions = new ArrayList<>(response.body());

                        // For example, if the available topics arrive first the counter goes from
                        // 2 to 1 and nothing opens; the subscribed-topics callback then takes it
                        // to 0 and opens the dialog if mPushClicked is set.
                        if (mPushCounter.decrementAndGet() <= 0) {
                            if (mPushClicked) {
                                showPushNotificationsDialog();
                            }
                        }
                    } else {
                        // An error status is handled as a failure, so it still counts toward
                        // mPushCounter.
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<List<Subscription>> call, Throwable t) {
                    // A failed fetch still decrements the counter, so a pending tap ends with
                    // showPushNotificationsDialog, which shows the oops error when no topics were
                    // loaded.
                    ElrenoLogger.showGenericError(SettingsActivity.this, t);
                    if (mPushCounter.decrementAndGet() <= 0) {
                        if (mPushClicked) {
                            showPushNotificationsDialog();
                        }
                    }
                }
            });

            // Get user's current subscriptions
            if (!ElrenoSettings.INSTANCE.hasOptedOutPush(this)) {
                updateSubscribedTopics();
            }

            // Both the switch and the notifications link start from the locally stored opt-out
            // flag.
            boolean isActive = !ElrenoSettings.INSTANCE.hasOptedOutPush(this);
            if (changeNotifications != null) {
                changeNotifications.setOnClickListener(v -> {
                    // While fetches are still outstanding a tap only shows progress and records
                    // the request; otherwise the dialog opens at once.
                    if (mPushCounter.get() > 0) {
                        showProgress();
                        mPushClicked = true;
                    } else {
                        mPushClicked = false;
                        showPushNotificationsDialog();
                    }
                });

                changeNotifications.setEnabled(isActive);
            }

            if (pushSwitch != null) {
                Drawable thumb = pushSwitch.getThumbDrawable();
                thumb.setColorFilter(ElrenoConfig.callToActionHighlight(this), PorterDuff.Mode.SRC_IN);

                pushSwitch.setChecked(isActive);
                // Toggling sends an opt-in or opt-out through NewPushManager and sets the
                // notifications link's enabled state to match the new value at once.
                pushSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (mRevertingPush) {
                        return;
                    }
                    // A direct toggle cancels any pending dialog request so the dialog does not
                    // pop up after the opt change.
                    mPushClicked = false;

                    NewPushManager pushManager = NewPushManager.getInstance(SettingsActivity.this);
                    showProgress();

                    Callback<ResponseBody> cb = new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // On success the subscribed topics are fetched again so that the
                            // dialog reflects the new registration.
                            onProfileUpdateSucceeded(mMutableAccount);
                            updateSubscribedTopics();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            onProfileUpdateFailed(null, null);
                            // The flag is raised around setChecked so that the programmatic revert
                            // does not re-enter this listener and send another request. The link's
                            // enabled state is restored along with it.
                            mRevertingPush = true;
                            pushSwitch.setChecked(!isChecked);
                            mRevertingPush = false;
                            if (changeNotifications != null) {
                                changeNotifications.setEnabled(!isChecked);
                            }
                        }
                    };

                    // Opt-in and opt-out each log their own SETTING analytics event before the
                    // request goes out.
                    if (isChecked) {
                        FirebaseAnalyticsManager.getInstance(SettingsActivity.this).sendGAEvent(SettingsActivity.this, R.string.ga_enable_notifications, ElrenoGACategory.SETTING, 0);
                        NewPushManager.getInstance(SettingsActivity.this).optIn(SettingsActivity.this, cb);
                    } else {
                        FirebaseAnalyticsManager.getInstance(SettingsActivity.this).sendGAEvent(SettingsActivity.this, R.string.ga_disable_notifications, ElrenoGACategory.SETTING, 0);
                        pushManager.optOut(SettingsActivity.this, cb);
                    }

                    // The link state changes before the server replies and is put back only in the
                    // failure callback.
                    if (changeNotifications != null) {
                        changeNotifications.setEnabled(isChecked);
                    }
                });
            }
        }
    }

    /**
     * Shows the auto check-in switch only when the organization's config enables the feature;
     * otherwise the container is hidden.
     */
    private void initAutoCheckIn() {
        final LinearLayout checkInContainer = (LinearLayout)findViewById(R.id.autoCheckInContainer);

        RetrofitConfigService configService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitConfigService.class);
        Call<ConfigWrapper<AutoCheckInConfig>> call = configService.getAutoCheckInConfig(ElrenoConfig.organizationMnemonic());

        call.enqueue(new Callback<ConfigWrapper<AutoCheckInConfig>>() {
            @Override
            public void onResponse(Call<ConfigWrapper<AutoCheckInConfig>> call, Response<ConfigWrapper<AutoCheckInConfig>> response) {
                AutoCheckInConfig config = null;
                Switch checkinSwitch = (Switch)findViewById(R.id.autoCheckinSwitch);

                // Only a successful response supplies a config; any other response leaves it null
                // and leads to the hiding path.
                if(response.isSuccessful()) { config = response.body().config; }

                // The container is hidden when the config is missing, the feature is off or either
                // view is absent.
                if(config == null || !config.hasAutoCheckIn || checkInContainer == null || checkinSwitch == null) {
                    onFailure(call,null);
                } else {
                    boolean enabled = false;
                    checkInContainer.setVisibility(View.VISIBLE);

                    // An account without an AUTO_CHECKIN opt-in shows the switch as off.
                    if(mMutableAccount.hasOptInByType(OptInChannelTypeCode.AUTO_CHECKIN)) {
                        enabled = mMutableAccount.getOptInByType(OptInChannelTypeCode.AUTO_CHECKIN).optInValue.key.getBoolean();
                    }

                    checkinSwitch.setChecked(enabled);
                    checkinSwitch.getThumbDrawable().setColorFilter(ElrenoConfig.callToActionHighlight(SettingsActivity.this), PorterDuff.Mode.SRC_IN);
                    // Attached after setChecked, so the initial state does not send an update.
                    checkinSwitch.setOnCheckedChangeListener(mCheckInUpdatedSwitched);
                }
            }

            @Override
            public void onFailure(Call<ConfigWrapper<AutoCheckInConfig>> call, Throwable t) {
                if(checkInContainer != null) {
                    checkInContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows and saves the auto-play-on-mobile preference from local settings. The field is named
     * checkinSwitch, but the view it holds is autoPlayVideoSwitch.
     */
    private void initAutoPlaySetting() {
        Switch checkinSwitch = (Switch)findViewById(R.id.autoPlayVideoSwitch);

        checkinSwitch.setChecked(ElrenoSettings.INSTANCE.getAutoPlayOnMobile(this));
        checkinSwitch.setOnCheckedChangeListener(mAutoPlaySwitchChange);
    }

    /**
     * Fetches the topics subscribed under this device's push registration id into mSubscribed. It
     * also counts toward mPushCounter, including when it runs again after a push opt-in.
     */
    final void updateSubscribedTopics() {
        RetrofitPushService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitPushService.class);
        Call<List<Subscription>> call = service.getSubscribedTopics(
                ElrenoConfig.organizationMnemonic(),
                ElrenoSettings.INSTANCE.getPushRegistrationId(this));

        call.enqueue(new Callback<List<Subscription>>() {
            @Override
            public void onResponse(Call<List<Subscription>> call, Response<List<Subscription>> response) {
                if (isFinishing()) {
                    return;
                }

                if (response.isSuccessful()) {
                    mSubscribed = new ArrayList<>(response.body());
                    // As with the available-topics fetch, whichever of the two callbacks takes the
                    // counter to zero opens a pending dialog.
                    if (mPushCounter.decrementAndGet() <= 0) {
                        if (mPushClicked) {
                            showPushNotificationsDialog();
                        }
                    }
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<Subscription>> call, Throwable t) {
                ElrenoLogger.showGenericError(SettingsActivity.this, t);
                if (mPushCounter.decrementAndGet() <= 0) {
                    if (mPushClicked) {
                        showPushNotificationsDialog();
                    }
                }
            }
        });
    }

    /**
     * Entry point for the topics UI, reached both from a direct tap and from the last fetch
     * callback.
     */
    protected void showPushNotificationsDialog() {
        // Progress is hidden first because the waiting path shows it when the tap is recorded.
        hideProgress();
        // With no available topics there is nothing to choose from, so an oops error is shown
        // instead of the dialog.
        if (mAvailableSubscriptions == null || mAvailableSubscriptions.isEmpty()) {
            ElrenoLogger.showOopsError(this);
            return;
        }

        // Multisport organizations edit their topics in a separate activity; all others get the
        // single-list dialog.
        if (ElrenoConfig.hasMultisport()) { showMultisportPushNotificationDialog(); }
        else {
            PushSettingsDialog dialog = PushSettingsDialog.newInstance(this, mAvailableSubscriptions, mSubscribed);

            // When the user confirms, the previous subscriptions and the chosen list are both
            // passed to updatePushSubscriptions.
            dialog.setOnPushSettingsUpdatedListener(list -> {
                showProgress();
                NewPushManager.getInstance(this)
                        .updatePushSubscriptions(this, mSubscribed, list, new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) {
                                onProfileUpdateSucceeded(mMutableAccount);
                                // The chosen list becomes the new subscribed set only after the
                                // server accepts it, so a failed update leaves the previous set in
                                // place.
                                mSubscribed = new ArrayList<>(list);
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                onProfileUpdateFailed(null, null);
                            }
                        });

            });

            dialog.show(getSupportFragmentManager(), "notification manager");
        }
    }
    /**
     * Passes both topic lists to MultisportPushSettingsActivity as parcelable extras under the
     * keys availableSubs and currentSubs, which that activity must read with the same keys.
     */
    private void showMultisportPushNotificationDialog() {
        Intent intent = new Intent(this, MultisportPushSettingsActivity.class);
        intent.putParcelableArrayListExtra("availableSubs", mAvailableSubscriptions);
        intent.putParcelableArrayListExtra("currentSubs", mSubscribed);
        startActivity(intent);
    }

    @Override
    public boolean showSponsorLogo() {
        return false;
    }
}
