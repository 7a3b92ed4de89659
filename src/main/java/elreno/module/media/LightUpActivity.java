/*
 * Shows a full-screen flashing light: a foreground view in the primary color fades out and back in
 * over a background view in the secondary color, and the screen is kept on. parseExtras reads the
 * duration, the colors and the warning text from the launch extras, and onCreate looks up the two
 * views. onResume either shows a warning dialog or starts the animation directly. Accepting the
 * warning stores a flag in ElrenoSettings so later resumes skip the dialog; Cancel or dismissing
 * the dialog finishes the activity. onPause cancels the animator and restores full opacity, so
 * each onResume starts a fresh cycle.
 */
package elreno.module.media;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.melrera.elreno.core.R;

import elreno.ElrenoConfig;
import elreno.module.ModuleActivity;
import elreno.setting.ElrenoSettings;
import elreno.util.ColorUtil;

public class LightUpActivity extends ModuleActivity {

    /**
     * Extra keys. The duration arrives as a string and is parsed, not read as an int extra.
     */
    private static final String LIGHT_DURATION = "duration";
    private static final String PRIMARY_COLOR = "primaryColor";
    private static final String SECONDARY_COLOR = "secondaryColor";
    private static final String WARNING_BODY = "warnMessage";

    /**
     * Length in milliseconds of one fade out and back in; each direction gets half.
     */
    private int mDuration;

    /**
     * Hex color strings from the extras; null means initAnimation uses its defaults.
     */
    private String mPrimaryColor;

    private String mSecondaryColor;

    private String mWarningBody;


    private View mForegroundView;

    private View mBackgroundView;

    /**
     * Kept so onPause can stop the running animation; null while nothing is animating.
     */
    private ObjectAnimator mColorFade;

    @Override
    public void onPause() {
        super.onPause();
        if (mColorFade != null) {
            mColorFade.cancel();
            mColorFade = null;
            // Cancel leaves the view at whatever alpha it had mid-fade, so it is reset to fully
            // opaque.
            mForegroundView.setAlpha(1f);
        }
    }

    @Override
    public int getContentResourceID() {
        return R.layout.light_up_activity;
    }

    @Override
    public void parseExtras(Bundle extras){
        super.parseExtras(extras);

        if (extras != null) {
            if (extras.containsKey(LIGHT_DURATION)) {
                // The value must be a decimal integer string; anything else makes Integer.valueOf
                // throw NumberFormatException here.
                mDuration = Integer.valueOf(extras.getString(LIGHT_DURATION));
            } else {
                mDuration = 1000; // 1 second by default
            }

            if (extras.containsKey(PRIMARY_COLOR)) {
                mPrimaryColor = extras.getString(PRIMARY_COLOR);
            }

            if (extras.containsKey(SECONDARY_COLOR)) {
                mSecondaryColor = extras.getString(SECONDARY_COLOR);
            }

            if (extras.containsKey(WARNING_BODY)) {
                mWarningBody = extras.getString(WARNING_BODY);
            } else {
                mWarningBody = getResources().getString(R.string.light_up_warning_body);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mForegroundView = findViewById(R.id.foregroundView);
        mBackgroundView = findViewById(R.id.backgroundView);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored false means the warning was never accepted, so the dialog comes back on every
        // resume until OK is pressed.
        if (!ElrenoSettings.INSTANCE.getLightUpActivityWarningPrompt(LightUpActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(mWarningBody);
            builder.setTitle(R.string.light_up_warning_title);
            // OK both records the acceptance and starts the animation, since the else branch is
            // not reached on this resume.
            builder.setPositiveButton(R.string.dialog_positive_ok, (dialog, which) -> {
                ElrenoSettings.INSTANCE.setLightUpActivityWarningPrompt(LightUpActivity.this, true);
                initAnimation();
            });
            builder.setNegativeButton(R.string.dialog_negative_cancel, (dialog, which) -> {
                LightUpActivity.this.finish();
            });
            // Back or a tap outside the dialog cancels it, which finishes the activity just like
            // the Cancel button.
            builder.setOnCancelListener(
                    (dialog) -> LightUpActivity.this.finish()
            );

            builder.show();
        } else {
            initAnimation();
        }
    }

    private void initAnimation() {
        int primaryColor = 0;
        int secondaryColor = 0;
        // Without extras, the primary color falls back to the configured call-to-action color and
        // the secondary to white.
        if (mPrimaryColor == null) {
            primaryColor = ElrenoConfig.callToActionColor(LightUpActivity.this);
        } else {
            primaryColor = ColorUtil.getColorFromHexString(mPrimaryColor);
        }
        if (mSecondaryColor == null) {
            secondaryColor = Color.WHITE;
        } else {
            secondaryColor = ColorUtil.getColorFromHexString(mSecondaryColor);
        }

        mForegroundView.setBackgroundColor(primaryColor);
        mBackgroundView.setBackgroundColor(secondaryColor);

        // Animates alpha from its current value, 1, down to 0. With REVERSE and INFINITE repeat,
        // every run alternates direction, so the default of 1000 gives 500 ms fading out, then 500
        // ms fading in, endlessly. The integer division drops the remainder, so 1001 also gives
        // 500.
        ObjectAnimator colorFade = ObjectAnimator.ofFloat(mForegroundView, View.ALPHA, 0f);
        colorFade.setDuration(mDuration / 2);
        colorFade.setRepeatCount(ValueAnimator.INFINITE);
        colorFade.setRepeatMode(ValueAnimator.REVERSE);
        mColorFade = colorFade;
        colorFade.start();
    }
}
