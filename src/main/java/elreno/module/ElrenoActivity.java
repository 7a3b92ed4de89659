/*
 * Serves as the base screen for the app's activities. It merges launch extras with deep-link query
 * parameters, hands them to subclasses through parseExtras, and wraps each subclass layout in a
 * shell with a toolbar, a sponsor logo, a progress indicator and a docked audio-player container.
 * While started, it listens for local player broadcasts and binds to RadioService when a player is
 * shown or the service is already running. The service's state callbacks then move playback
 * between a full-screen RadioPlayerFragment and a docked player fragment. Progress uses an inline
 * bar when the layout has one, otherwise a dialog that is deferred while the activity is not
 * visible.
 */
package elreno.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.config.MainElrenoConfig;
import com.melrera.elreno.fan360.config.viewDescriptor.EpisodeDescriptor;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.stream.Collectors;

import elreno.ElrenoConfig;
import elreno.domain.ElrenoGACategory;
import elreno.java8.ElrenoCollectors;
import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.audio.RadioBroadcastReceiver;
import elreno.module.audio.RadioPlayerFragment;
import elreno.module.images.ElrenoImageLoadingListener;
import elreno.module.main.ElrenoLogger;
import elreno.module.media.view.RadioService;
import elreno.providers.ElrenoConfigProvider;
import elreno.util.ActionBarHelper;
import elreno.util.ActivityLifecycleManager;
import elreno.view.AbstractAssetImageView;
import elreno.view.CustomProgressDialogFragment;
import elreno.view.SwipeDismissTouchListener;
import elreno.view.ElrenoProgressBarImpl;
import elreno.view.dock.DockedAudioPlayerFragment;

/**
 * Subclasses must supply getContentResourceID, and any override of parseExtras must call super.
 * The activity is its own ServiceConnection and state listener, so binding, unbinding and listener
 * registration all go through mRadioService and mRadioServiceBound.
 */
public abstract class ElrenoActivity extends BaseElrenoActivity implements ServiceConnection, RadioService.OnRadioServiceStateChangedListener
{
    /**
     * Argument key whose String value becomes the action-bar title in
     * initializeActivityTitleFromDeepLinkKey.
     */
    private static final String GENERIC_PAGE_TITLE = "title";
    /**
     * Fragment tag of the full-screen radio player. Whether the fragment manager holds a fragment
     * with this tag is how showPlayer, hideAudioPlayer, showDock and onBackPressed tell if the
     * full player is open.
     */
    public static final String FULL_SCREEN_FRAGMENT = "full_screen_frag";
    /**
     * Fragment tag of the docked player that lives inside mDockedPlayerContainer.
     */
    private static final String DOCKED_FRAGMENT = "docked_frag";

    /**
     * Saved-state key for the current Account parcelable, which is read back in
     * onRestoreInstanceState.
     */
    private static final String ACCOUNT_KEY = "account";
    private ElrenoProgressBarImpl mProgressBar;
    /**
     * Holds only the non-empty String values of the merged launch bundle, built once in onCreate.
     * It is null until then.
     */
    private Map<String, String> mArgMap;

    /**
     * Evaluates to 46826. Only child results with this request code are passed on as this
     * activity's own result in onActivityResult.
     */
    public static final int ELRENO_INTENRAL_REQUEST = Math.abs(-46826);
    /**
     * Result intent collected from child activities across calls to onActivityResult.
     */
    private Intent mDataResult;
    /**
     * Request code for adding a loyalty card to the wallet. Its results are reported to analytics
     * and are not merged into mDataResult.
     */
    public static final int SAVE_LOYALTY = 1251;
    /**
     * Set only by the base parseExtras. onCreate checks it to make sure overrides called through
     * to super.
     */
    private boolean mParseExtrasCalled;
    private RadioBroadcastReceiver mRadioBroadcastReceiver;
    private RadioService mRadioService;
    /**
     * True from bindService until unbindService, whether or not onServiceConnected has run yet.
     */
    private boolean mRadioServiceBound;
    private FrameLayout mDockedPlayerContainer;
    /**
     * Created lazily when there is no inline progress bar. It is reset to null when a dialog show
     * has to be deferred.
     */
    private CustomProgressDialogFragment mProgressDialog;
    /**
     * Records a dialog request made while the activity was not visible. onPostResume replays it,
     * and hideProgress cancels it.
     */
    private boolean mPendingProgress;
    private Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The relaunch happens only when the user is authenticated, no account is loaded, the
        // intent carries a URI, and this is a first creation rather than a restore. The rest of
        // onCreate still runs after finish().
        AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
        if (authenticationManager.isAuthenticated(this) && AccountManager.getInstance().getAccount() == null)
        {
            if (getIntent().getData() != null && savedInstanceState == null)
            {
                // The account is not loaded yet: finish this activity and relaunch the app's
                // launch activity with the same intent data.

                finish();
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                intent.setData(getIntent().getData());
                startActivity(intent);
            }
        }

        // Extras are parsed before super.onCreate, so parseExtras runs before the superclass
        // creation step and any fragment restoration.
        Bundle extras = getIntent().getExtras();
        if (extras == null)
        {
            extras = new Bundle();
        }
        // putAll replaces entries with the same key, so deep-link parameters win over intent
        // extras. For example, ?id=5 stores the String "5" even if the intent carried an int id.
        extras.putAll(parseDeepLinkExtras());
        parseExtras(extras);
        // An override that skips super.parseExtras makes the launch fail with
        // IllegalStateException.
        if (!mParseExtrasCalled)
        {
            throw new IllegalStateException(
                    "Activity " + getClass().toString() + " did not call through to super.parseExtras()");
        }
        // Only non-empty String values reach the argument map. Boolean extras, such as those made
        // from ?flag=true, are left out.
        mArgMap = convertBundleToMap(extras);

        super.onCreate(savedInstanceState);

        // When a subclass returns 0, the shell is not inflated here and mDockedPlayerContainer
        // stays null.
        if (getContentResourceID() != 0)
        {
            setContentView(R.layout.elreno_activity);

            mDockedPlayerContainer = findViewById(R.id.dockedAudioPlayerContainer);
            // Tapping the dock reopens the full-screen player for the service's current episode.
            mDockedPlayerContainer.setOnClickListener(v -> showPlayerFromDock(v));
            // The subclass layout is inflated into viewContainer inside the shared
            // elreno_activity layout.
            getLayoutInflater().inflate(getContentResourceID(), findViewById(R.id.viewContainer), true);
        }
        try
        {
            // Uses reflection to set ViewConfiguration's permanent-menu-key flag to false, so the
            // device is treated as having no hardware menu key. Any failure, such as a missing
            // field or denied access, is ignored.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null)
            {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch (Exception ex)
        {
            // Ignore
        }

        // The toolbar comes from the shell layout. It gets a blank title before it becomes the
        // support action bar, and subclasses can set the real one later, for example through
        // initializeActivityTitleFromDeepLinkKey.
        mToolbar = findViewById(R.id.defaultToolbar);
        if (mToolbar != null)
        {
            mToolbar.setTitle(" ");
            setSupportActionBar(mToolbar);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent)
    {
        // A notification tap on a running instance arrives here. getIntent is not replaced, so
        // only this new intent is checked for an episode.
        super.onNewIntent(intent);
        showPlayerFromNotification(intent);
    }

    public View getDockedView()
    {
        return mDockedPlayerContainer;
    }

    /**
     * The episodeExtra is removed before the player opens, so the same intent does not reopen the
     * player on a later onPostResume.
     */
    private void showPlayerFromNotification(final Intent intent)
    {
        if (intent.getExtras() != null)
        {
            EpisodeDescriptor episode = intent.getExtras().getParcelable("episodeExtra");
            if (episode != null)
            {
                intent.removeExtra("episodeExtra");
                showPlayer(episode);
            }
        }
    }

    /**
     * Hides the sponsor header when the config has no global asset URL. Otherwise it reports a
     * view right away if that URI is already shown, or loads the image and reports the view once
     * loading completes.
     */
    private void loadSponsorLogo()
    {
        AbstractAssetImageView sponsorLogoView = findViewById(R.id.sponsorHeaderLogo);
        if (sponsorLogoView == null)
        {
            return;
        }
        else if (!showSponsorLogo())
        {
            sponsorLogoView.setVisibility(View.GONE);
            return;
        }
        sponsorLogoView.removeDefaultImage();
        sponsorLogoView.setImageLoadingListener(new ElrenoImageLoadingListener()
        {
            @Override
            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage)
            {
                reportGlobalSponsorViewed();
            }
        });

        String uri = ElrenoConfigProvider.getInstance(this).getMainConfig().globalAssetUrl;
        // Comparing the loaded URI with the config URL avoids reloading on every onResume, while a
        // view event is still sent on each resume.
        if (sponsorLogoView.hasImage() && sponsorLogoView.getLoadedImageUri() != null && sponsorLogoView.getLoadedImageUri().toString().equals(uri))
        {
            reportGlobalSponsorViewed();
        }
        else
        {
            sponsorLogoView.loadExternalAsset(uri);
        }
    }

    private void reportGlobalSponsorViewed()
    {
        Bundle sponsorDetails = null;
        MainElrenoConfig mainConfig = ElrenoConfigProvider.getInstance(this).getMainConfig();
        if (mainConfig != null)
        {
            Map<String, String> metaData = mainConfig.globalAssetMetadata;
            if (metaData != null)
            {
                // Metadata entries become event parameters in a Bundle. With no config or no
                // metadata, the event is sent with null parameters.
                sponsorDetails = metaData.entrySet().stream().collect(ElrenoCollectors.ofBundle(Map.Entry::getKey, Map.Entry::getValue));
            }
        }
        FirebaseAnalyticsManager.getInstance(this).sendFirebaseEvent(getString(R.string.firebase_view_global_sponsor), sponsorDetails);
    }

    public boolean showSponsorLogo()
    {
        MainElrenoConfig config = ElrenoConfigProvider.getInstance(this).getMainConfig();
        // Returns false when the main config is missing or its global asset URL is null or empty.
        return config != null && !TextUtils.isEmpty(config.globalAssetUrl);
    }

    /**
     * Layout inflated into the shell's viewContainer. Returning 0 skips the shell entirely.
     */
    abstract public int getContentResourceID();

    @NonNull
    private Map<String, String> convertBundleToMap(Bundle bundle)
    {
        // Keys with null, non-String or empty values are dropped. For example, {title:"News",
        // id:7, note:""} becomes {title=News}. Bundle keys are unique, so toMap never meets a
        // duplicate key.
        return bundle.keySet()
                .stream()
                .filter(k -> bundle.get(k) != null)
                .filter(k -> bundle.get(k) instanceof String)
                .filter(k -> !TextUtils.isEmpty(bundle.getString(k)))
                .collect(Collectors.toMap(k -> k, bundle::getString));
    }

    @NonNull
    private Bundle parseDeepLinkExtras()
    {
        Bundle extras = new Bundle();
        if (getIntent() != null && getIntent().getData() != null)
        {
            Uri data = getIntent().getData();
            for (String queryParameter : data.getQueryParameterNames())
            {
                String value = data.getQueryParameter(queryParameter);
                // Boolean.valueOf is true only for "true" in any letter case, so ?autoplay=TRUE
                // becomes a boolean extra. Any other non-empty value is stored as a String, so
                // ?autoplay=false stores the String "false". Empty values are skipped.
                Boolean booleanValue = null;
                if ((booleanValue = Boolean.valueOf(value)) == true)
                {
                    extras.putBoolean(queryParameter, true);
                }
                else if (!TextUtils.isEmpty(value))
                {
                    extras.putString(queryParameter, value);
                }
            }
        }
        return extras;
    }

    public String getGAScreenName()
    {
        // Subclasses override this to enable screen tracking in onResume. The empty default turns
        // tracking off.
        return "";
    }

    /**
     * Extras from the previous intent is used to populate any activity specific arguments that may have been pushed to it.
     *
     * @param extras the extras from the previous activity
     */
    public void parseExtras(Bundle extras)
    {
        // onCreate throws unless every override reaches this line.
        mParseExtrasCalled = true;
    }

    public Map<String, String> getArgumentMap()
    {
        // Null if called before onCreate has built the map.
        return mArgMap;
    }

    /**
     * Declared final, so subclasses cannot override setContentView(int) and must supply their
     * content through getContentResourceID.
     */
    @Override
    final public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // A new receiver is created on every start and released in onStop, so player broadcasts
        // are handled only while the activity is started. Its two callbacks open the full player
        // for an episode or hide it.
        mRadioBroadcastReceiver = new RadioBroadcastReceiver(episode -> showPlayer(episode), () -> hideAudioPlayer());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("hidePlayer");
        intentFilter.addAction("showPlayer");

        LocalBroadcastManager.getInstance(this).registerReceiver(mRadioBroadcastReceiver, intentFilter);

        // Binds only to an already running service, so a screen started during playback can
        // connect and show the dock.
        if (RadioService.SERVICE_RUNNING)
        {
            bindRadioService();
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. The flag is set right away so onStop unbinds
     * even if onServiceConnected never ran. Both onStart and showPlayer call this method.
     */
    private void bindRadioService()
    {
        Intent intent = new Intent(this, RadioService.class);
        bindService(intent, this, Context.BIND_AUTO_CREATE);
        mRadioServiceBound = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onStop()
    {
        super.onStop();

        // mRadioService is set only after onServiceConnected, but the binding is released even
        // when no connection has completed yet.
        if (mRadioService != null)
        {
            mRadioService.removeOnRadioServiceStateChangedListener(this);
            mRadioService = null;
        }
        if (mRadioServiceBound)
        {
            unbindService(this);
            mRadioServiceBound = false;
        }
        if (mRadioBroadcastReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRadioBroadcastReceiver);
            mRadioBroadcastReceiver = null;
        }
        if (mDockedPlayerContainer != null)
        {
            // Drops the swipe listener, which holds a reference to this activity. showDock
            // installs a new one when the dock is shown again.
            mDockedPlayerContainer.setOnTouchListener(null);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The screen name and the sponsor logo are checked on every resume, so config changes take
        // effect when the user returns to the screen.
        if (!TextUtils.isEmpty(getGAScreenName()))
        {
            FirebaseAnalyticsManager.getInstance(this).setFirebaseCurrentScreen(this, getGAScreenName());
        }
        loadSponsorLogo();
        brandOverscroll();
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        // Replays a dialog request that came in while the activity was not visible.
        if (mPendingProgress)
        {
            showProgress();
        }
        // Handles an episode carried by the launch intent. The extra is removed there, so later
        // resumes do not reopen the player.
        showPlayerFromNotification(getIntent());
    }

    private void brandOverscroll()
    {
        // Looks up the framework's overscroll glow drawable by name. If the name is unknown the id
        // is 0, getDrawable throws NotFoundException, and the exception is swallowed below.
        int glowDrawableId = getResources().getIdentifier("overscroll_glow", "drawable", "android");
        try
        {
            Drawable androidGlow = getResources().getDrawable(glowDrawableId);
            if (androidGlow != null)
            {
                androidGlow.setColorFilter(ElrenoConfig.callToActionColor(this), PorterDuff.Mode.SRC_ATOP);
            }
        }
        catch (Resources.NotFoundException e)
        {
            // Do nothing if the resource is missing for some reason
        }
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        View viewById = findViewById(R.id.progressIndicator);
        // The inline bar exists only when the layout has a progressIndicator view. Without it,
        // showProgress falls back to the dialog.
        if (viewById != null)
        {
            mProgressBar = new ElrenoProgressBarImpl(viewById);
        }
        // Screens without an action bar get no up arrow.
        if (getSupportActionBar() == null)
        {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes the full-screen player, which moves to the dock if audio is playing,
        // before normal back navigation runs.
        Fragment audioFrag = getSupportFragmentManager().findFragmentByTag(ElrenoActivity.FULL_SCREEN_FRAGMENT);
        if (audioFrag != null && audioFrag.isAdded())
        {
            hideAudioPlayer();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // When the screen was opened from outside the app, for example by a deep link, the
        // declared parent stack is started first so Up leads into the app.
        if (!fromApp() && getSupportParentActivityIntent() != null)
        {
            overridePendingTransition(0, 0);

            TaskStackBuilder.create(this)
                    .addParentStack(this)
                    .startActivities();
        }

        // The result of elrenoIsStarted chooses between normal back handling, which may only close
        // the player, and finishing right away.
        if(elrenoIsStarted()) {
            onBackPressed();
        }else {
            finish();
        }
        return true;
    }

    private boolean fromApp()
    {
        // An explicit cameFromApp extra decides the result. Without it, an intent with no data URI
        // counts as coming from the app, and one carrying a URI does not.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("cameFromApp"))
        {
            return getIntent().getData() == null;
        }
        else
        {
            return getIntent().getBooleanExtra("cameFromApp", false);
        }
    }

    public void startActivityNoAnimation(Intent intent)
    {
        startActivity(intent);
        // Passing zero for both animations right after startActivity removes the transition.
        overridePendingTransition(0, 0);
    }

    public void hideProgress()
    {
        // Also cancels a deferred dialog show. The dialog is dismissed only while it is attached
        // to a fragment manager. dismissAllowingStateLoss is used when the dialog is not resumed,
        // because a plain dismiss after state has been saved throws.
        mPendingProgress = false;
        if (mProgressBar != null)
        {
            mProgressBar.hide();
        }

        if (mProgressDialog != null && mProgressDialog.getFragmentManager() != null)
        {
            if (mProgressDialog.isResumed())
            {
                mProgressDialog.dismiss();
            }
            else
            {
                mProgressDialog.dismissAllowingStateLoss();
            }
        }
    }

    public void showProgress()
    {
        // Uses the inline bar when present, otherwise the dialog.
        if (mProgressBar != null)
        {
            mProgressBar.show();
        }
        else
        {
            showDialogProgress();
        }
    }

    public void showProgressDelay()
    {
        // Only the inline bar supports a delayed show. The dialog fallback appears immediately.
        if (mProgressBar != null)
        {
            mProgressBar.showWithDelay();
        }
        else
        {
            showDialogProgress();
        }
    }

    /**
     * Callers set mProgressDialog first. When visible, the dialog is shown only if
     * executePendingTransactions found nothing pending. When not visible, the request is parked in
     * mPendingProgress and the dialog is dropped, so the replay creates a fresh one.
     */
    private void showDialogProgressInternal()
    {
        if (ActivityLifecycleManager.getInstance().isActivityVisible())
        {
            mPendingProgress = false;
            if (!getSupportFragmentManager().executePendingTransactions())
            {
                mProgressDialog.show(getSupportFragmentManager(), "progress");
            }
        }
        else
        {
            mPendingProgress = true;
            mProgressDialog = null;
        }
    }

    public void showDialogProgress()
    {
        // Requests are ignored while finishing or before STARTED. An existing dialog is shown
        // again only when it is not already added, so repeated calls do not stack dialogs.
        if (isFinishing() || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
        {
            return;
        }

        if (mProgressDialog == null)
        {
            mProgressDialog = new CustomProgressDialogFragment();
            showDialogProgressInternal();
        }
        else if (!mProgressDialog.isAdded())
        {
            showDialogProgressInternal();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showPlayer(final EpisodeDescriptor episodeDescriptor)
    {
        // Opens the full-screen player unless one is already open. Any docked fragment is removed
        // in the same transaction as the add, and the service is then bound so state changes
        // arrive.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
        {
            return;
        }

        Fragment fullScreenFragment = getSupportFragmentManager().findFragmentByTag(FULL_SCREEN_FRAGMENT);
        if (fullScreenFragment != null)
        {
            return;
        }

        RadioPlayerFragment playerFragment = RadioPlayerFragment.newInstance(episodeDescriptor);
        Fragment dockedFrag = getSupportFragmentManager().findFragmentByTag(DOCKED_FRAGMENT);
       FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
       // Adding to android.R.id.content places the player over the whole content area, shell
       // included.
       transaction.add(android.R.id.content, playerFragment, FULL_SCREEN_FRAGMENT);
        if (dockedFrag != null && dockedFrag.isAdded())
        {
            transaction.remove(dockedFrag);
            mDockedPlayerContainer.setOnTouchListener(null);
        }
        transaction.commit();

        bindRadioService();
    }

    private void hideAudioPlayer()
    {
        // If audio is playing, the full player collapses into the dock, because showDock with
        // force removes it. Otherwise the full player is simply removed.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
        {
            return;
        }
        if (mRadioService != null && mRadioService.isPlaying())
        {
            EpisodeDescriptor episodeDescriptor = mRadioService.getCurrentEpisode();
            if (episodeDescriptor != null)
            {
                showDock(episodeDescriptor, true);
            }
        }
        else
        {
            Fragment audioFrag = getSupportFragmentManager().findFragmentByTag(FULL_SCREEN_FRAGMENT);
            if (audioFrag != null && audioFrag.isAdded())
            {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(audioFrag);
                transaction.commit();
            }
        }
    }

    private void showPlayerFromDock(View v)
    {
        // Needs a connected service with a current episode, so taps before onServiceConnected do
        // nothing.
        if (mRadioService != null && mRadioService.getCurrentEpisode() != null)
        {
            showPlayer(mRadioService.getCurrentEpisode());
        }
    }

    public void hideKeyboard()
    {
        // Hides the keyboard using the content view's window token. Nothing happens if the content
        // view is not found.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View content = findViewById(android.R.id.content);
        if (content != null)
        {
            IBinder windowToken = content.getApplicationWindowToken();
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The account is saved only for authenticated users, and the saved value may be null if no
        // account is loaded.
        if (AuthenticationManager.getInstance().isAuthenticated(this))
        {
            outState.putParcelable(ACCOUNT_KEY, AccountManager.getInstance().getAccount());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null)
        {
            Account account = null;
            // Restores the account only if the user is still authenticated at restore time.
            if ((account = savedInstanceState.getParcelable(ACCOUNT_KEY)) != null && AuthenticationManager.getInstance().isAuthenticated(this))
            {
                AccountManager.getInstance().reinitializeElrenoFromAccount(this, account);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancel is ignored and a success sends an analytics event. Any other result code is a
        // failure: its status is read from the intent and turned into a readable code, or
        // "Unknown" if the intent has no status.
        if (requestCode == SAVE_LOYALTY)
        {
            switch (resultCode)
            {
                case Activity.RESULT_CANCELED:
                    // Do nothing
                    break;
                case Activity.RESULT_OK:
                    FirebaseAnalyticsManager.getInstance(this)
                            .sendGAEvent(this, R.string.ga_add_loyalty_to_wallet_successful, ElrenoGACategory.LOYALTY, null);
                    break;
                default:
                    Status status = AutoResolveHelper.getStatusFromIntent(data);
                    String errorCode = "Unknown";
                    if (status != null)
                    {
                        errorCode = CommonStatusCodes.getStatusCodeString(status.getStatusCode());
                    }

                    ElrenoLogger.showDebugMessage(this, String.format("Failed to add card to wallet: %s", errorCode));
                    FirebaseAnalyticsManager.getInstance(this)
                            .sendGAEvent(this, R.string.ga_add_loyalty_to_wallet_failure, ElrenoGACategory.LOYALTY, errorCode);
                    break;
            }
        }
        else
        {
            // The first result intent is kept, and the extras of later results are merged into it.
            // The collected intent becomes this activity's result only for
            // ELRENO_INTENRAL_REQUEST.
            if (mDataResult == null)
            {
                mDataResult = data;
            }
            else if (data != null && data.getExtras() != null)
            {
                mDataResult.putExtras(data.getExtras());
            }
            // For example, if request A returns extra x and then ELRENO_INTENRAL_REQUEST returns
            // extra y, the result set is A's intent holding both x and y, with the latest result
            // code.
            if (requestCode == ELRENO_INTENRAL_REQUEST)
            {
                setResult(resultCode, mDataResult);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    protected void initializeActivityTitleFromDeepLinkKey(String defaultTitle)
    {
        // Falls back to defaultTitle when the arguments have no title.
        if (!initializeActivityTitleFromDeepLinkKey())
        {
            ActionBarHelper.setTitle(this, defaultTitle);
        }
    }

    protected boolean initializeActivityTitleFromDeepLinkKey()
    {
        // Reads from the argument map, so only non-empty String extras or deep-link parameters
        // count. It must run after onCreate, because the map is null before that.
        String title = getArgumentMap().get(GENERIC_PAGE_TITLE);
        if (title != null)
        {
            ActionBarHelper.setTitle(this, title);
            return true;
        }
        return false;
    }

    public Toolbar getToolbar()
    {
        return mToolbar;
    }

    public void withTransparentToolbar(View v, boolean gradient)
    {
        // Sets a gradient or transparent toolbar background and removes the app bar's outline
        // provider, which drops its shadow. For a view v with ScrollingViewBehavior, it also sets
        // the overlay top to the action-bar height so the content slides under the toolbar.
        ViewGroup toolbar = getToolbar();
        if (toolbar == null)
        {
            return;
        }
        if (gradient)
        {
            toolbar.setBackgroundResource(R.drawable.action_bar_gradient);
        }
        else
        {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
        }
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        if (appBarLayout != null)
        {
            appBarLayout.setOutlineProvider(null);
        }
        if (v == null)
        {
            return;
        }

        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams)
        {
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
            if (behavior instanceof AppBarLayout.ScrollingViewBehavior)
            {
                TypedValue tv = new TypedValue();
                int actionBarHeight = 0;
                if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // getDimension converts to pixels using the display metrics, so 56dp at
                    // density 3.0 gives 168 px. If the attribute does not resolve, the overlay
                    // stays 0.
                    actionBarHeight = (int) tv.getDimension(metrics);
                }

                ((AppBarLayout.ScrollingViewBehavior) behavior).setOverlayTop(actionBarHeight);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showDock(EpisodeDescriptor episodeDescriptor, boolean force)
    {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
        {
            return;
        }
        // The container becomes visible even when the method returns early below because a full
        // player is open and force is false.
        mDockedPlayerContainer.setVisibility(View.VISIBLE);
        Fragment fullScreenFrag = getSupportFragmentManager().findFragmentByTag(FULL_SCREEN_FRAGMENT);
        if (fullScreenFrag != null && !force)
        {
            return;
        }
        DockedAudioPlayerFragment dockedAudioPlayerFragment =
                (DockedAudioPlayerFragment) getSupportFragmentManager().findFragmentByTag(DOCKED_FRAGMENT);
        if (dockedAudioPlayerFragment == null)
        {

            // A new dock fragment is added, and with force the full player is removed in the same
            // transaction. An existing dock fragment is only given the new episode.
            dockedAudioPlayerFragment = DockedAudioPlayerFragment.Companion.newInstance(episodeDescriptor);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(mDockedPlayerContainer.getId(), dockedAudioPlayerFragment, DOCKED_FRAGMENT);
            if (force && fullScreenFrag != null)
            {
                transaction.remove(fullScreenFrag);
            }
            transaction.commit();
        }
        else
        {
            // Remove the full-screen player if it is still added.
            if (fullScreenFrag != null && fullScreenFrag.isAdded())
            {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(fullScreenFrag);
                transaction.commit();
            }
            dockedAudioPlayerFragment.updateEpisode(episodeDescriptor);
        }
        // Swiping the dock away is allowed only while the service is connected, the activity is
        // started and playback is not running. A dismiss hides the container and removes the dock
        // fragment.
        mDockedPlayerContainer.setOnTouchListener(new SwipeDismissTouchListener(mDockedPlayerContainer, null, new SwipeDismissTouchListener.DismissCallbacks()
        {
            @Override
            public boolean canDismiss(Object token)
            {
                if (mRadioService != null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                {
                    return !mRadioService.isPlaying();
                }

                return false;
            }

            @Override
            public void onDismiss(View view, Object token)
            {
                mDockedPlayerContainer.setVisibility(View.GONE);
                hideDock();
            }
        }));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void hideDock()
    {
        // Removes the dock fragment and its swipe listener but does not change the container's
        // visibility. onDismiss hides the container itself.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
        {
            return;
        }

        DockedAudioPlayerFragment dockedAudioPlayerFragment =
                (DockedAudioPlayerFragment) getSupportFragmentManager().findFragmentByTag(DOCKED_FRAGMENT);
        if (dockedAudioPlayerFragment != null && dockedAudioPlayerFragment.isAdded())
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(dockedAudioPlayerFragment);
            transaction.commit();

            mDockedPlayerContainer.setOnTouchListener(null);
        }
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder)
    {
        // Only a RadioBinder is accepted. Once connected, the activity listens for state changes
        // and, if audio is already playing, shows the dock without force, so an open full player
        // stays in front.
        if (binder instanceof RadioService.RadioBinder)
        {
            mRadioService = ((RadioService.RadioBinder) binder).getService();
            if (mRadioService != null)
            {
                mRadioService.addOnRadioServiceStateChangedListener(this);
                if (mRadioService.isPlaying())
                {
                    EpisodeDescriptor episodeDescriptor = mRadioService.getCurrentEpisode();
                    if (episodeDescriptor != null)
                    {
                        showDock(episodeDescriptor, false);
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name)
    {
        // The system calls this when the service's connection is lost unexpectedly.
        // mRadioServiceBound stays true, so onStop still unbinds.
        if (mRadioService != null)
        {
            mRadioService.removeOnRadioServiceStateChangedListener(this);
            mRadioService = null;
        }
    }

    @Override
    public void onStateChanged(final RadioService.RadioServiceState state)
    {
        // PLAYING shows or updates the dock without force, and STOPPED removes the dock fragment.
        // All other states are ignored.
        if (state == RadioService.RadioServiceState.PLAYING)
        {
            if (mRadioService.isPlaying())
            {
                EpisodeDescriptor episodeDescriptor = mRadioService.getCurrentEpisode();
                if (episodeDescriptor != null)
                {
                    showDock(episodeDescriptor, false);
                }
            }
        }
        else if (state == RadioService.RadioServiceState.STOPPED)
        {
            hideDock();
        }
    }
}
