/*
 * Hosts the light-up flow: it takes an organisation id from the extras or the configured default,
 * requests the light-up config over Retrofit, and then switches screens inside one container. Once
 * the config arrives, a warning dialog is added unless the stored setting shows it was accepted
 * before. Accepting it, or having accepted it earlier, leads to the seat picker or straight to the
 * light-up screen, as the config decides. The picker reports back through onSeatSelected, which
 * turns the seat into a colour pair. mConfig is set only in onResponse, so every later step
 * depends on that response having arrived.
 */
package elreno.module.lightUp;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melrera.elreno.core.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.ElrenoConfig;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.ModuleActivity;
import elreno.module.main.ElrenoLogger;
import elreno.service.retrofit.RetrofitLightItUpService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.setting.ElrenoSettings;

/**
 * Activity to host the light up functionality, handles showing the warning dialog, selection screen
 * and the actual light up window.
 */
public class LightUpActivity extends ModuleActivity implements OnSeatSelectedListener, OnWarningResponded, Callback<LightUpConfig> {

    /**
     * Bundle keys shared with the fragments of this package; CONFIG_KEY also names the config
     * inside each fragment's arguments.
     */
    public static final String ORG_ID_KEY = "orgId";
    public static final String CONFIG_KEY = "config";

    /**
     * Tag for the warning dialog, so the instance can be looked up again after the activity is
     * recreated.
     */
    private static final String WARNING_FRAGMENT_TAG = "warningFragment";

    private WarningDialogFragment mWarningFragment;
    /**
     * Null until a successful onResponse; the seat and selection handlers read it directly, so
     * they must only run after that.
     */
    private LightUpConfig mConfig;
    private String mConfigOrg;

    @Override
    public int getContentResourceID() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void parseExtras(Bundle intent) {
        super.parseExtras(intent);
        // Missing extras or a missing key fall back to the configured organisation mnemonic.
        if (intent != null && intent.containsKey(ORG_ID_KEY)) {
            String orgId = intent.getString(ORG_ID_KEY);
            mConfigOrg = orgId;
        } else {
            mConfigOrg = ElrenoConfig.organizationMnemonic();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        withTransparentToolbar(findViewById(R.id.fragmentContainer), false);
        // Keeps the display from timing out while any light-up screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The progress indicator stays up until the config request gets a response.
        showProgress();

        // get config from service
        RetrofitFan360ServiceProvider
                .getRetrofitServiceForClass(this, RetrofitLightItUpService.class)
                .getLightUpConfig(mConfigOrg)
                .enqueue(this);
    }

    private void showSelectionFragment() {
        Fragment selectionFragment = LightUpPickerFragment.newInstance(mConfig);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, selectionFragment);
        // commitAllowingStateLoss lets the swap happen even when the response arrives after state
        // was saved, at the cost that this change may be lost on recreation.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Reuses a dialog that FragmentManager has restored under WARNING_FRAGMENT_TAG before it
     * creates a new one. This way hide() and the add act on the instance that is actually on
     * screen.
     */
    private WarningDialogFragment getWarningFragment() {
        if (mWarningFragment == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            mWarningFragment = (WarningDialogFragment) fragmentManager.findFragmentByTag(WARNING_FRAGMENT_TAG);
            if (mWarningFragment == null) {
                mWarningFragment = WarningDialogFragment.newInstance(mConfig);
            }
        }
        return mWarningFragment;
    }

    @Override
    public void onSeatSelected(String selectedSeat) {
        // A null seat is ignored and the picker stays on screen.
        if (selectedSeat != null) {
            FirebaseAnalyticsManager.getInstance(this).sendGAEvent(mConfig.getGaSelectionActionName(),
                    mConfig.getGaSelectionCategoryName(),
                    selectedSeat);

            // Takes the first colour whose key equals the seat exactly; with keys "A1" and "B2",
            // "A1" gets A1's colours, while "a1" matches nothing and passes null, which selects
            // the fallback colours.
            showLightUpFragment(mConfig.getColors()
                    .stream()
                    .filter(e -> e.getKey().equals(selectedSeat))
                    .findFirst()
                    .orElse(null));
        }
    }

    /**
     * Replaces the container content with the flashing screen, using the given pair or the
     * config's fallback pair when there is no match.
     */
    private void showLightUpFragment(@Nullable LightUpColor colors) {
        String primaryColor;
        String secondaryColor;
        if (colors != null) {
            primaryColor = colors.getFirstColor();
            secondaryColor = colors.getSecondColor();
        } else {
            primaryColor = mConfig.getFallbackFirstColor();
            secondaryColor = mConfig.getFallbackSecondColor();
        }

        Fragment lightUpFragment = LightUpFragment.newInstance(mConfig, primaryColor, secondaryColor);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, lightUpFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onWarningAccepted() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The dialog is hidden rather than removed, so its tagged instance stays in the
        // FragmentManager and showOrSkipWarningPrompt never adds a second one.
        transaction.hide(getWarningFragment());
        transaction.commit();

        // Without a config there is no screen to route to yet.
        if (mConfig != null) {
            showOrSkipSelectionScreen();
        }
    }

    @Override
    public void onWarningDeclined() {
        // Declining closes the whole activity.
        finish();
    }

    @Override
    public void onResponse(Call<LightUpConfig> call, Response<LightUpConfig> response) {
        // A failed or empty response hides the progress and shows a generic error.
        if (response.isSuccessful() && response.body() != null) {
            // Progress is hidden on both branches before the result is used.
            hideProgress();
            mConfig = response.body();
            showOrSkipWarningPrompt();
        } else {
            hideProgress();
            ElrenoLogger.showGenericError(this, response);
        }
    }

    @Override
    public void onFailure(Call<LightUpConfig> call, Throwable t) {
        // On a network or conversion failure the error is reported and mConfig stays null.
        ElrenoLogger.showGenericError(this, t);
    }

    private void showOrSkipWarningPrompt() {
        // If the warning was never accepted, the dialog is added once; the double check skips the
        // add when this activity already holds one or the FragmentManager restored one under the
        // tag.
        if (!ElrenoSettings.INSTANCE.getLightUpActivityWarningPrompt(this)) {
            if (mWarningFragment == null &&
                    getSupportFragmentManager().findFragmentByTag(WARNING_FRAGMENT_TAG) == null) {
                getSupportFragmentManager().beginTransaction().add(getWarningFragment(), WARNING_FRAGMENT_TAG).commitAllowingStateLoss();
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) == null) {
            showOrSkipSelectionScreen();
        }
    }

    private void showOrSkipSelectionScreen() {
        // The config decides between the picker and an immediate light-up with the fallback
        // colours.
        if (mConfig.hasShowSelectionScreen()) {
            showSelectionFragment();
        } else {
            showLightUpFragment(null);
        }
    }
}
