/*
 * Lists the signed-in member's notifications, loaded page by page through the base recycler
 * fragment. Each response is inspected before the base class shows it. Items served without a
 * network response have their alert flags cleared. If any item still carries an alert, a
 * three-second timer starts; when it fires, it tells the adapter, and the activity if it is a
 * NotificationIndicator, that the indicators have expired. The timer's Handler exists only while
 * the fragment is resumed.
 */
package elreno.module.alerts;

import android.content.Context;
import android.os.Handler;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.alerts.Notification;

import java.util.List;
import java.util.Optional;

import retrofit2.Call;
import retrofit2.Response;

import elreno.manager.AuthenticationManager;
import elreno.service.retrofit.RetrofitAccountService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.view.ElrenoRecyclerFragment;

public class NotificationRecyclerFragment extends ElrenoRecyclerFragment<List<Notification>, ElrenoNotificationRecyclerAdapter>
    implements SwipeRefreshLayout.OnRefreshListener {

  /**
   * Milliseconds before alert indicators expire, counted from the response that carried an alert.
   */
  private static final long EXPIRE_INDICATORS_DELAY = 3000;

  private Handler mHandler;

  @Override
  public int getErrorMessage() {
    return R.string.view_page_error_body;
  }

  @Override
  public int getErrorIcon() {
    return R.drawable.team_failure;
  }

  @Override
  public int getNoDataString() {
    return R.string.notifications_no_alerts;
  }

  @Override
  public int getNoDataDrawable() {
    return R.drawable.no_notifications;
  }

  @Override
  protected ElrenoNotificationRecyclerAdapter generateAdapter(List<Notification> items) {
    return new ElrenoNotificationRecyclerAdapter(items);
  }

  @Override
  public Optional<Call<List<Notification>>> refresh(Context context, String page) {
    if (!AuthenticationManager.getInstance().isAuthenticated(context)) {
      // When signed out, no request is made, because there is no customer id to ask for.
      return Optional.empty();
    }
    return Optional.of(RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitAccountService.class)
        .getCustomerNotifications(AuthenticationManager.getInstance().getAuthenticatedCustomerId(context), page));
  }

  /**
   * Reports a refresh error as a failure.
   */
  @Override
  public void onRefreshError() {
    super.onRefreshError();
    onFailure(null, null);
  }

  @Override
  public void onResponse(Call<List<Notification>> call, Response<List<Notification>> response) {
    boolean expire = false;

    if (response.isSuccessful() && null != response.body()) {
      // OkHttp leaves networkResponse null when a reply did not come over the network, as with a
      // cached one. An empty list is skipped because it has no flags to clear.
      if (!response.body().isEmpty() && null == response.raw().networkResponse()) {
        // Filter the 'alert: true' flags from the items being returned because this was a result of a fall back from a network call.
        List<Notification> body = response.body();
        for (Notification notification : body) {
          notification.alert = false;
        }
        response = Response.success(body, response.raw());
      }

      if (null != response.body()) {

        // Look and see if there are any notifications that have an "alert" flag set.
        // This will trigger the 3 second timer.
        for (Notification notification : response.body()) {
          // Stops at the first alert. Example: flags false, true, false set expire to true at the
          // second item, and the third is never read.
          expire |= notification.alert;
          if (expire) {
            break;
          }
        }
      }
    }

    if (expire) {
      startNotficiationExpiryTimer();
    }

    // Reached in every case, including unsuccessful replies and null bodies, after the timer
    // decision.
    super.onResponse(call, response);
  }

  private void startNotficiationExpiryTimer() {
    // While paused, mHandler is null, so a response arriving then starts no timer.
    if (null != mHandler) {
      mHandler.postDelayed(() -> {
        if (null != getActivity() && getActivity() instanceof NotificationIndicator) {
          ((NotificationIndicator) getActivity()).expired();
        }
        getAdapter().expired();
      }, EXPIRE_INDICATORS_DELAY);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    mHandler = new Handler();
  }

  @Override
  public void onPause() {
    super.onPause();
    mHandler = null;
  }

}
