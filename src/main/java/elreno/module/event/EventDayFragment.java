/*
 * Supplies the data call of the event-day tab, and ViewDescriptorRecyclerFragment does everything
 * else with the result.
 */
package elreno.module.event;

import android.content.Context;

import com.melrera.elreno.fan360.config.TabConfigTypeCode;
import com.melrera.elreno.fan360.config.ViewDescriptorConfig;

import java.util.Optional;

import retrofit2.Call;

import elreno.ElrenoConfig;
import elreno.service.retrofit.RetrofitViewPageService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

/**
 * Event-day tab: the organization's ELRENO_EVENT_DAY page as a list of described views.
 */
public class EventDayFragment extends ViewDescriptorRecyclerFragment {

    @Override
    protected Optional<Call<ViewDescriptorConfig>> refresh(Context context, String cachePolicy) {
        // The Optional is never empty here, so each refresh makes the call. The tab type code is
        // sent in its string form, and the cache policy is passed through unchanged.
        return Optional.of(RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitViewPageService.class)
                .getViewPageConfigByType(ElrenoConfig.organizationMnemonic(),
                        TabConfigTypeCode.ELRENO_EVENT_DAY.toString(), cachePolicy));
    }
}
