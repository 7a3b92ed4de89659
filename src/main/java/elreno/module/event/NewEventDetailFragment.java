/*
 * Loads the descriptor for one event. newInstance stores the id in the arguments, and
 * parseArguments reads it back into the field. refresh builds the Retrofit call from the
 * organization mnemonic, that id and the requested fields. The fragment also supplies the error
 * text and icon shown when loading fails.
 */
package elreno.module.event;

import android.content.Context;
import android.os.Bundle;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.ViewDescriptorConfig;

import java.util.Optional;

import retrofit2.Call;

import elreno.ElrenoConfig;
import elreno.service.retrofit.RetrofitEventService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

public class NewEventDetailFragment extends ViewDescriptorRecyclerFragment {
    /**
     * Stays null when the arguments lack the id key, and the fetch is then built with a null id.
     */
    private String mEventId;

    public static NewEventDetailFragment newInstance(String eventId) {
        NewEventDetailFragment fragment = new NewEventDetailFragment();

        Bundle args = new Bundle();
        args.putString(NewEventDetailActivity.EVENT_ID, eventId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);

        //noinspection ConstantConditions
        if (arguments != null && arguments.containsKey(NewEventDetailActivity.EVENT_ID)) {
            mEventId = arguments.getString(NewEventDetailActivity.EVENT_ID);
        }
    }

    @Override
    public Optional<Call<ViewDescriptorConfig>> refresh(Context context, String fields) {
        // The Retrofit service is looked up from the context passed in on each refresh.
        RetrofitEventService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitEventService.class);

        Call<ViewDescriptorConfig> fetchCall = service.getDetailsForEvent(ElrenoConfig.organizationMnemonic(), mEventId, fields);

        // The Optional is always present. The call is only built here; sending it is left to the
        // caller.
        return Optional.of(fetchCall);
    }

    @Override
    public int getErrorMessage() {
        return R.string.event_detail_error_body;
    }

    @Override
    public int getErrorIcon() {
        return R.drawable.no_events_white;
    }

}
