/*
 * Background thread that polls the server once a minute for the member's tab list and publishes it
 * through a LiveData shared by every instance. Starting the thread prepares its looper, which
 * posts the first refresh at once. Each refresh runs the request synchronously on this thread and
 * then schedules the next one. quitSafely nulls the handler, which ends the rescheduling.
 */
package elreno.module.alerts;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melrera.elreno.fan360.config.TabConfig;
import com.melrera.elreno.fan360.config.TabListConfig;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import elreno.service.retrofit.RetrofitAccountService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

public class TabConfigRefreshThread extends HandlerThread {

  private static final String THREAD_NAME = "tabConfigRefreshThread";

  private static final long TAB_REFRESH_DELAY = TimeUnit.MINUTES.toMillis(1);

  /**
   * Static, so observers see the latest tabs from any instance, and the value outlives the thread
   * until clear is called.
   */
  private static final MutableLiveData<List<TabConfig>> LIVE_TAB_CONFIG = new MutableLiveData<>();

  private final String mCustomerId;

  private final RetrofitAccountService mRetrofitAccountService;

  private Handler mConfigRefreshHandler = null;

  public static LiveData<List<TabConfig>> getLiveConfig() {
    return TabConfigRefreshThread.LIVE_TAB_CONFIG;
  }

  /**
   * Forgets the polled tabs on sign-out: they belong to the member who was signed in.
   */
  public static void clear() {
    LIVE_TAB_CONFIG.postValue(null);
  }

  public TabConfigRefreshThread(String customerId, Context context) {
    super(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
    mCustomerId = customerId;
    mRetrofitAccountService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitAccountService.class);
  }

  @Override
  public void onLooperPrepared() {
    mConfigRefreshHandler = new Handler(getLooper());
    mConfigRefreshHandler.post(mRefreshAndRescheduleRunnable);
  }

  @Override
  public boolean quitSafely() {
    if (null != mConfigRefreshHandler) {
      mConfigRefreshHandler.removeCallbacksAndMessages(mRefreshAndRescheduleRunnable);
      mConfigRefreshHandler = null;
    }
    return super.quitSafely();
  }

  private final Runnable mRefreshAndRescheduleRunnable = this::refreshTabConfigAndReschedule;

  private void refreshTabConfigAndReschedule() {
    try {
      Response<TabListConfig> response = mRetrofitAccountService.getUnreadNotificationsCount(mCustomerId).execute();
      if (response.isSuccessful() && null != response.body() && null != response.body().tabs) {
        // Uses postValue because this runs on the background looper, not the main thread. An
        // unsuccessful reply, a null body or null tabs leaves the last value in place.
        LIVE_TAB_CONFIG.postValue(response.body().tabs);
      }
    } catch (IOException ignore) {
    }
    // The handler is null once quitSafely has run, so the loop stops scheduling itself; a network
    // error, which is swallowed above, still reaches this reschedule.
    if (null != mConfigRefreshHandler) {
      mConfigRefreshHandler.postDelayed(mRefreshAndRescheduleRunnable, TAB_REFRESH_DELAY);
    }
  }

}
