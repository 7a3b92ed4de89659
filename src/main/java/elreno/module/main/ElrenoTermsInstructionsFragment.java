/*
 * Shows a terms screen whose title, body and button texts come from string resource ids passed to
 * getInstance, each formatted with the branded team_name string. The ids live in fields, are
 * written to the saved state in onSaveInstanceState and read back in onCreateView before initViews
 * uses them. The button opens WebViewActivity on the branded si_terms_link address.
 */
package elreno.module.main;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import elreno.util.ResourceUtil;

public class ElrenoTermsInstructionsFragment extends ElrenoInstructionsFragment {

    /**
     * Resource ids of format strings that take the team name as their argument; 0 until set
     * through getInstance or restored from saved state.
     */
    private int mFancamTermsTitleId;
    private int mFancamTermsTextId;
    private int mFancamTermsButtonId;

    public ElrenoTermsInstructionsFragment() {
    } // empty public constructor

    /**
     * Sets the ids directly on the new instance rather than in an arguments bundle, so after
     * recreation they come back only from the saved state.
     */
    public static ElrenoTermsInstructionsFragment getInstance(int titleResourceId, int textResourceId, int buttonResourceId) {
        ElrenoTermsInstructionsFragment elrenoTermsInstructionsFragment = new ElrenoTermsInstructionsFragment();

        elrenoTermsInstructionsFragment.setTitleId(titleResourceId);
        elrenoTermsInstructionsFragment.setTextId(textResourceId);
        elrenoTermsInstructionsFragment.setButtonId(buttonResourceId);

        return elrenoTermsInstructionsFragment;
    }

    /**
     * Overrides the parent setter so the id goes into this class's own field, which initViews
     * reads.
     */
    @Override
    public void setTextId(int id) {
        this.mFancamTermsTextId = id;
    }

    @Override
    public void setTitleId(int id) {
        this.mFancamTermsTitleId = id;
    }

    public void setButtonId(int id) {
        this.mFancamTermsButtonId = id;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateView.
        outState.putInt("fancamTermsTitleId", mFancamTermsTitleId);
        outState.putInt("fancamTermsTextId", mFancamTermsTextId);
        outState.putInt("fancamTermsButtonId", mFancamTermsButtonId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terms_instructions_fragment, container, false);
        if (savedInstanceState != null) {
            // Each read falls back to the current field value when its key is absent.
            mFancamTermsTitleId = savedInstanceState.getInt("fancamTermsTitleId", mFancamTermsTitleId);
            mFancamTermsTextId = savedInstanceState.getInt("fancamTermsTextId", mFancamTermsTextId);
            mFancamTermsButtonId = savedInstanceState.getInt("fancamTermsButtonId", mFancamTermsButtonId);
        }

        Button readMore = (Button) view.findViewById(R.id.termsReadMoreButton);
        // Passes the branded terms link to WebViewActivity under the mUrl extra.
        readMore.setOnClickListener(v -> {
            Intent readMoreIntent = new Intent(getActivity(), WebViewActivity.class);
            readMoreIntent.putExtra("mUrl", ResourceUtil.getBrandedStringByName(getContext(), "si_terms_link") );
            startActivity(readMoreIntent);
        });

        // Must come after the restore above, because it reads the restored ids.
        initViews(view);
        return view;
    }

    @Override
    public void initViews(View view) {
        TextView fancamTermsTitle = (TextView) view.findViewById(R.id.fancamTermsTitle);
        TextView fancamTermsText = (TextView) view.findViewById(R.id.fancamTermsText);
        Button fancamTermsButton = (Button) view.findViewById(R.id.termsReadMoreButton);

        final Resources resources = getActivity().getResources();
        // Each string is a format resource with the team name as its argument; the read-more
        // button gets its click listener in onCreateView and its text here.
        fancamTermsTitle.setText(resources.getString(mFancamTermsTitleId, ResourceUtil.getBrandedStringByName(getContext(), "team_name") ));
        fancamTermsText.setText(resources.getString(mFancamTermsTextId, ResourceUtil.getBrandedStringByName(getContext(), "team_name") ));
        fancamTermsButton.setText(resources.getString(mFancamTermsButtonId, ResourceUtil.getBrandedStringByName(getContext(), "team_name") ));

    }
}
