/*
 * Shows a full-screen web view with an extra button whose text, colors, destination and optional
 * opt-in channel are read from query parameters of the launching intent's data URI. The button is
 * only set up when that URI starts with the authenticated deep link scheme. onPostCreate calls
 * styleExtraButton first because it fills the title field, which the action bar then shows. A
 * button click first opts the account into the given channel, if any, then builds a navigation
 * intent from the type and value, starts it and finishes this activity.
 */
package elreno.module.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigationType;
import com.melrera.elreno.fan360.enums.OptInValueTypeCode;

import elreno.ElrenoConfig;
import elreno.manager.AccountManager;
import elreno.util.ColorUtil;
import elreno.util.ElrenoNavigator;

public class WebViewWithButtonActivity extends FullWebViewActivity {
    /**
     * These names are used as query parameter keys of the data URI, not as intent extras.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BUTTON_TEXT = "buttonText";
    public static final String EXTRA_BUTTON_TEXT_COLOR = "buttonTextColor";
    public static final String EXTRA_BUTTON_BACKGROUND_COLOR = "buttonBgColor";
    public static final String EXTRA_BUTTON_NAV_TYPE = "buttonNavType";
    public static final String EXTRA_BUTTON_NAV_VALUE = "buttonNavValue";
    public static final String EXTRA_OPT_IN_CHANNEL = "optInChannel";

    /**
     * Stays null unless the deep link matched and carried a title parameter; written by
     * styleExtraButton and read in onPostCreate.
     */
    private String title;

    @Override
    public int getContentResourceID() {
        return R.layout.web_view_with_button_activity;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Must run before the action bar block, since it is what assigns title.
        styleExtraButton();

        if (getSupportActionBar() != null) {
            if (title != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setTitle(title);
            }

            // The Up arrow is hidden whether or not a title was set.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    private void styleExtraButton() {
        Uri data = getIntent().getData();
        // With no data or a different scheme, the button keeps its layout defaults and gets no
        // click listener here.
        if(data != null && data.toString().startsWith(ElrenoConfig.getAuthenticatedDeepLinkScheme())) {
            title = data.getQueryParameter(EXTRA_TITLE);
            String buttonText = data.getQueryParameter(EXTRA_BUTTON_TEXT);
            int buttonTextColor = ColorUtil.getColorFromHexString(data.getQueryParameter(EXTRA_BUTTON_TEXT_COLOR));
            int buttonBgColor = ColorUtil.getColorFromHexString(data.getQueryParameter(EXTRA_BUTTON_BACKGROUND_COLOR));
            String buttonNavigationType = data.getQueryParameter(EXTRA_BUTTON_NAV_TYPE);
            String buttonNavigationValue = data.getQueryParameter(EXTRA_BUTTON_NAV_VALUE);
            String optInChannel = data.getQueryParameter(EXTRA_OPT_IN_CHANNEL);

            TextView extraButton = (TextView)findViewById(R.id.extra_button);
            if(buttonText != null) {
                extraButton.setText(buttonText);
            }
            // Integer.MIN_VALUE marks a color that could not be parsed
            if(buttonTextColor != Integer.MIN_VALUE) {
                extraButton.setTextColor(buttonTextColor);
            }
            if(buttonBgColor != Integer.MIN_VALUE) {
                extraButton.setBackgroundColor(buttonBgColor);
            }

            // The lambda captures the parsed values; any of them may be null if the parameter was
            // absent.
            extraButton.setOnClickListener(v ->
                onExtraButtonClick(buttonNavigationType, buttonNavigationValue, optInChannel)
            );
        }
    }

    private void onExtraButtonClick(String naviType, String naviValue, String optInChannel) {
        if(optInChannel != null) {
            optIntoService(optInChannel);
        }

        NavigableDescriptor navigableDescriptor = new NavigableDescriptor();
        try {
            // valueOf throws NullPointerException for a missing type and IllegalArgumentException
            // for an unknown name; either way the activity just closes, after any opt-in has
            // already been applied.
            navigableDescriptor.navigationType = NavigationType.valueOf(naviType);
        } catch(IllegalArgumentException | NullPointerException e) {
            finish();
            return;
        }
        navigableDescriptor.navigationValue = naviValue;
        Intent intent = ElrenoNavigator.generateIntent(this, navigableDescriptor);
        startActivity(intent);
        finish();
    }

    private void optIntoService(String optInChannel) {
        try {
            AccountManager accountManager = AccountManager.getInstance();
            Account account = accountManager.getAccount();
            // The updated account is only sent through updateAccount after the opt-in is set on
            // it.
            account.setOptInByType(optInChannel, OptInValueTypeCode.TRUE);
            accountManager.updateAccount(this, account);
        } catch(IllegalArgumentException e) {
            //Navigation continues even if the opt in fails
            ElrenoLogger.showDebugMessage(this, e);
        }
    }

}
