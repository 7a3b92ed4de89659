/*
 * Shows the journal page of one check-in as a list driven by view descriptors. The journal id
 * arrives through the fragment arguments, and refresh builds the request that fetches the page
 * configuration for the signed-in customer and that id.
 */
package elreno.module.checkin.journal;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.melrera.elreno.fan360.config.ViewDescriptorConfig;

import java.util.Optional;

import retrofit2.Call;

import elreno.manager.AuthenticationManager;
import elreno.module.event.ViewDescriptorRecyclerFragment;
import elreno.service.retrofit.RetrofitCheckinService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

public class JournalPageFragment extends ViewDescriptorRecyclerFragment {

    /**
     * Same string CheckInActivity uses as the intent extra.
     */
    public static final String JOURNAL_ID = "journalId";

    private String mJournalId;

    public static JournalPageFragment newInstance(String journalId) {
        JournalPageFragment fragment = new JournalPageFragment();
        Bundle args = new Bundle();
        args.putString(JOURNAL_ID, journalId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);
        // The arguments must be non-null; without the key, mJournalId stays null and is sent as
        // null.
        if (arguments.containsKey(JOURNAL_ID)) {
            mJournalId = arguments.getString(JOURNAL_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @NonNull
    @Override
    public Optional<Call<ViewDescriptorConfig>> refresh(@NonNull Context context, @NonNull String locale) {
        // Always present: the call is only built here, and the base class decides when to execute
        // it.
        return Optional.of(
            RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitCheckinService.class)
                .getFanJournalPage(AuthenticationManager.getInstance().getAuthenticatedCustomerId(context), mJournalId)
        );
    }
}
