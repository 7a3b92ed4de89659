/*
 * Page fragment whose content comes from a server view-page config chosen by a config type. Its
 * arguments double as request parameters. newInstance turns a string map into the argument Bundle,
 * and parseArguments picks the config type out of it. refresh sends every string argument, the
 * config type included, as the query map along with the page. While resumed it listens for the
 * orgsUpdated broadcast and reloads.
 */
package elreno.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.ViewDescriptorConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import retrofit2.Call;

import elreno.ElrenoConfig;
import elreno.java8.ElrenoCollectors;
import elreno.module.event.ViewDescriptorRecyclerFragment;
import elreno.module.main.HomeTabActivity;
import elreno.service.retrofit.RetrofitViewPageService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

public class BaseViewPageFragment extends ViewDescriptorRecyclerFragment implements SwipeRefreshLayout.OnRefreshListener {

  private String mConfigType;

  /**
   * MyTeamView and FollowedTeamItemView send "orgsUpdated" once a follow changed; the page, which
   * may show the followed teams, is then loaded again.
   */
  private final BroadcastReceiver mOrgsUpdatedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      onRefresh();
    }
  };

  public static BaseViewPageFragment newInstance(String configType) {
    Map<String, String> args = new HashMap<>();
    args.put(HomeTabActivity.PAGE_CONFIG_TYPE, configType);
    // Example: configType "scores" gives a one-entry map under the PAGE_CONFIG_TYPE key, which is
    // the key parseArguments reads back.
    return newInstance(args);
  }

  public static BaseViewPageFragment newInstance(Map<String, String> queryParams) {
    // A null map yields an empty Bundle, which leaves mConfigType null after parseArguments.
    Bundle arguments = queryParams == null
        ? new Bundle() : queryParams.entrySet().stream().collect(ElrenoCollectors.ofBundle(Map.Entry::getKey, Map.Entry::getValue));
    BaseViewPageFragment fragment = new BaseViewPageFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public void parseArguments(Bundle args) {
    super.parseArguments(args);
    if (args != null) {
      if (args.containsKey(HomeTabActivity.PAGE_CONFIG_TYPE)) {
        mConfigType = args.getString(HomeTabActivity.PAGE_CONFIG_TYPE);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered only between onResume and onPause, so broadcasts sent while the page is paused
    // are not received and cause no reload.
    requireContext().registerReceiver(mOrgsUpdatedReceiver, new IntentFilter("orgsUpdated"));
  }

  @Override
  public void onPause() {
    requireContext().unregisterReceiver(mOrgsUpdatedReceiver);
    super.onPause();
  }

  @Override
  public Optional<Call<ViewDescriptorConfig>> refresh(Context context, String page) {
    Bundle arguments = getArguments();
    Map<String, String> queryMap = Collections.emptyMap();
    if (arguments != null) {
      // Bundle.getString returns null for values that are not Strings, so the filter keeps only
      // string arguments, and Collectors.toMap, which rejects null values, never sees one.
      // Example: arguments of the config type, team="7" and a boolean flag give a map holding the
      // config type and team.
      queryMap = arguments.keySet()
          .stream()
          .filter(key -> arguments.getString(key) != null)
          .collect(Collectors.toMap(key -> key, arguments::getString));
    }
    // Always returns a call; the organization mnemonic and mConfigType are passed separately,
    // beside the query map.
    return Optional.of(RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitViewPageService.class)
        .getViewPageConfigByTypeWithQueryMap(ElrenoConfig.organizationMnemonic(), mConfigType, queryMap, page));
  }

  @Override
  public int getErrorMessage() {
    return R.string.view_page_error_body;
  }

  @Override
  public int getErrorIcon() {
    return R.drawable.team_failure;
  }
}
