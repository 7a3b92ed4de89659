package elreno.module.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import elreno.ResourceConstants;
import elreno.setting.ElrenoSettings;
import elreno.util.ResourceUtil;

/**
 * Shows the terms with links to the terms of use and the privacy policy. Accepting records the
 * acceptance and returns RESULT_OK; leaving any other way returns RESULT_CANCELED.
 */
public class TermsActivity extends AuthActivity {

    @Override
    public int getContentResourceID() {
        return R.layout.terms_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView header = findViewById(R.id.termsHeader);
        header.setText(ResourceUtil.getBrandedStringByName(this, ResourceConstants.Strings.TERMS_HEADER_TEXT));
        TextView body = findViewById(R.id.termsBody);
        body.setText(getString(R.string.terms_body,
                ResourceUtil.getBrandedStringByName(this, ResourceConstants.Strings.TEAM_NAME)));

        initLink(findViewById(R.id.termsOfUseLink), "si_terms_link");
        initLink(findViewById(R.id.termsPrivacyLink), "si_privacy_link");

        findViewById(R.id.termsAcceptButton).setOnClickListener(v -> {
            ElrenoSettings.INSTANCE.setHasAcceptedTerms(this, true);
            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * The URL is a branded string; a link without one is hidden.
     */
    private void initLink(TextView link, String urlName) {
        String url = ResourceUtil.getBrandedStringByName(this, urlName);
        if (TextUtils.isEmpty(url)) {
            link.setVisibility(View.GONE);
            return;
        }
        link.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }
}
