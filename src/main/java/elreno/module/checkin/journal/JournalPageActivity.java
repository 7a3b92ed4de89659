/*
 * Opens one journal page: the id read from the extras goes to a new JournalPageFragment, which
 * DescriptorRecyclerActivity puts in its container with this activity as the fragment's callback,
 * and the title is set from the journal page title string.
 */
package elreno.module.checkin.journal;

import android.os.Bundle;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.ViewDescriptorConfig;

import elreno.module.event.DescriptorRecyclerActivity;
import elreno.view.ElrenoRecyclerFragment;

/**
 * Shows the fan journal page of one check-in, whose id comes in the "journalId" extra.
 */
public class JournalPageActivity extends DescriptorRecyclerActivity<ViewDescriptorConfig> {

    private String mJournalId;

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);

        if (extras != null) {
            // Left null when there are no extras, and createFragment then passes null to
            // JournalPageFragment.newInstance.
            mJournalId = extras.getString(JournalPageFragment.JOURNAL_ID);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeActivityTitleFromDeepLinkKey(getString(R.string.journal_page_title));
    }

    @Override
    protected ElrenoRecyclerFragment<ViewDescriptorConfig, ?> createFragment() {
        // DescriptorRecyclerActivity.onCreate calls this only when no fragment was restored in
        // fragmentContainer, so after recreation the id read here is not used.
        return JournalPageFragment.newInstance(mJournalId);
    }
}
