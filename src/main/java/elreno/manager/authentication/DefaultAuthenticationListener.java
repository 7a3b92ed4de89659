/*
 * Reacts to sign-in and sign-out through one lazily created shared listener. On sign-out it asks
 * the server to end the session and sends the user to StartupActivity in a fresh task. It then
 * wipes stored settings, the analytics customer id, geofences and the TicketmasterUtil login where
 * those features are present, and every in-memory cache that holds the member's data. On sign-in
 * it drops cached config, gives analytics the new customer id, refreshes push registration and
 * starts location setup.
 */
package elreno.manager.authentication;

import android.content.Context;
import android.content.Intent;

import elreno.ElrenoConfig;
import elreno.initializers.ElrenoLocationInitializer;
import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.manager.NewPushManager;
import elreno.module.alerts.TabConfigRefreshThread;
import elreno.module.geofence.GeofenceHelper;
import elreno.module.main.StartupActivity;
import elreno.providers.ElrenoConfigProvider;
import elreno.service.retrofit.RetrofitAccountService;
import elreno.service.retrofit.callback.ElrenoEmptyRetrofitCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.setting.ElrenoSettings;
import elreno.util.TicketmasterUtil;

public class DefaultAuthenticationListener implements AuthenticationManager.AuthenticationListener {
  private static DefaultAuthenticationListener sInstance;

  /**
   * Created on the first call; every later call returns that same instance.
   */
  public static AuthenticationManager.AuthenticationListener getInstance() {
    if (null == sInstance) {
      sInstance = new DefaultAuthenticationListener();
    }
    return sInstance;
  }

  @Override
  public void unauthenticated(Context context) {
    // Enqueued before the settings and caches below are cleared, and its result is ignored, so
    // sign-out goes ahead even if the request fails. The token goes with the call: the request is
    // sent after the clear below.
    RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitAccountService.class)
        .deleteSession(ElrenoSettings.INSTANCE.getActiveFanAuthToken(context)).enqueue(new ElrenoEmptyRetrofitCallback());
    // NEW_TASK is needed because the given context need not be an activity. CLEAR_TASK removes
    // every screen of the signed-out session, so Back cannot return to it.
    Intent intent = new Intent(context, StartupActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    context.startActivity(intent);

    ElrenoSettings.INSTANCE.clear(context);
    FirebaseAnalyticsManager.getInstance(context).clearFirebaseCustomerId();
    if (ElrenoConfig.hasGeofenceReporting()) {
      GeofenceHelper.removeGeofences(context);
    }
    if (TicketmasterUtil.hasTicketmasterSDK()) {
      TicketmasterUtil.ticketmasterLogOut(context);
    }

    // Placed after the settings clear, so anything it reads from ElrenoSettings already reflects
    // the signed-out state.
    NewPushManager.getInstance(context).updateDevicePushRegistration(context, new ElrenoEmptyRetrofitCallback());

    // The remaining caches all hold the old member's services, account, config and polled tabs;
    // dropping them makes the next screens load afresh.
    RetrofitFan360ServiceProvider.clearCache();
    AccountManager.getInstance().clear();
    ElrenoConfigProvider.clear();
    TabConfigRefreshThread.clear();
  }

  @Override
  public void authenticated(Context context) {
    // Cleared first, so config cached before sign-in is fetched again for the member who just
    // signed in.
    ElrenoConfigProvider.clear();

    FirebaseAnalyticsManager.getInstance(context)
        .updateFirebaseCustomerId(AuthenticationManager.getInstance().getAuthenticatedCustomerId(context));

    NewPushManager.getInstance(context).updateDevicePushRegistration(context, new ElrenoEmptyRetrofitCallback());
    ElrenoLocationInitializer.initialize(context);
  }
}
