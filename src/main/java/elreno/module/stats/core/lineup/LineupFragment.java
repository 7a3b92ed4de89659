/*
 * Shows a lineup screen built from a view descriptor fetched through Retrofit. newInstance puts
 * the org, team, event and client ids into the arguments bundle. parseArguments copies them into
 * fields, and refresh uses those fields to build the lineup request. If parseArguments has not run
 * first, refresh sends null ids.
 */
package elreno.module.stats.core.lineup;

import android.content.Context;
import android.os.Bundle;

import com.melrera.elreno.fan360.config.ViewDescriptorConfig;
import com.melrera.elreno.fan360.config.viewDescriptor.DescriptorMetadataType;

import java.util.Optional;

import retrofit2.Call;

import elreno.module.event.ViewDescriptorRecyclerFragment;
import elreno.service.retrofit.RetrofitStatsService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

public class LineupFragment extends ViewDescriptorRecyclerFragment {

    /**
     * The bundle keys are the string forms of the descriptor metadata types, while the client key
     * at the end is a plain literal.
     */
    public static String EVENT_ID = DescriptorMetadataType.EVENT_ID.toString();
    public static String ORG_ID = DescriptorMetadataType.ORG_ID.toString();
    public static String TEAM_ID = DescriptorMetadataType.TEAM_ID.toString();
    public static String CLIENT_ID = "clientId";

    private String mOrgId;
    private String mTeamId;
    private String mEventId;
    private String mClientId;

    public static LineupFragment newInstance(String orgId, String teamId, String eventId, String clientId) {
        LineupFragment fragment = new LineupFragment();
        Bundle args = new Bundle();
        args.putString(ORG_ID, orgId);
        args.putString(TEAM_ID, teamId);
        args.putString(EVENT_ID, eventId);
        args.putString(CLIENT_ID, clientId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);
        // The fields are read only when at least one of the four keys is present. All four are
        // then read, so a missing key leaves null in its field.
        if (null != arguments && (arguments.containsKey(EVENT_ID) || arguments.containsKey(ORG_ID) || arguments.containsKey(TEAM_ID) || arguments.containsKey(CLIENT_ID))) {
            mOrgId = arguments.getString(ORG_ID);
            mTeamId = arguments.getString(TEAM_ID);
            mEventId = arguments.getString(EVENT_ID);
            mClientId = arguments.getString(CLIENT_ID);
        }
    }

    @Override
    public Optional<Call<ViewDescriptorConfig>> refresh(Context context, String url) {
        // The Optional is always present. The url argument is not used, and the Call is returned
        // to the caller without being executed.
        return Optional.of(RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitStatsService.class).getLineupScreen(mOrgId, mTeamId, mEventId, mClientId));
    }


}
