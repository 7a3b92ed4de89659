package elreno.module.venue.googlemaps;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.DescriptorMetadataType;

import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

import elreno.manager.VenueKmlManager;
import elreno.manager.location.LocalLocationManager;
import elreno.module.ElrenoActivity;
import elreno.module.main.ElrenoLogger;
import elreno.service.retrofit.provider.RetrofitVenueMapAssetServiceProvider;
import elreno.util.PermissionsUtil;

/**
 * Base of the venue map screens that start from the venue's KML. On create it loads the KML of
 * the venueId argument into VenueKmlManager and calls kmlDataInitialized when that is done.
 * generateLocationInformation looks up the user's location into mLocation, used to order the
 * points nearest first.
 */
public abstract class VenueKmlActivity extends ElrenoActivity {

    private static final String VENUE_ID_KEY = DescriptorMetadataType.VENUE_ID.getDeepLinkArgName();

    protected Location mLocation;

    private String mVenueId;

    private boolean mIsKmlLoaded = false;
    private boolean mIsLocationRequested = false;
    private boolean mIsGetLocationFinished = false;
    private OnGetLocationFinishedListener mGetLocationFinishedListener;

    private KmlLoadTask mKmlLoadTask;

    private final Observer<Location> mLocationObserver = location -> {
        if (location != null) {
            mLocation = location;
            onGetLocationFinished();
        }
    };

    /**
     * Venue map files, fetched from the core URL through the venue map asset client.
     */
    interface VenueKmlService {

        @GET("edge/venues/{venueId}/map.kml")
        Call<ResponseBody> getVenueKml(@Path("venueId") String venueId);
    }

    /**
     * Called on the main thread once VenueKmlManager holds the venue's KML.
     */
    protected abstract void kmlDataInitialized();

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);
        if (extras != null) {
            mVenueId = extras.getString(VENUE_ID_KEY);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TextUtils.isEmpty(mVenueId)) {
            ElrenoLogger.showGenericError(this, getString(R.string.venue_map_error));
            finish();
            return;
        }

        Call<ResponseBody> call = RetrofitVenueMapAssetServiceProvider
                .getRetrofitServiceForClass(getApplicationContext(), VenueKmlService.class)
                .getVenueKml(mVenueId);
        mKmlLoadTask = new KmlLoadTask(this, call);
        mKmlLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts location updates and observes them; the first location, or finding that location is
     * unavailable, finishes the look-up. Needs the fine location permission.
     */
    protected void generateLocationInformation() {
        if (!PermissionsUtil.hasFineLocationPermission(this)) {
            return;
        }
        mIsLocationRequested = true;
        LocalLocationManager.INSTANCE.getLiveLocation().observe(this, mLocationObserver);
        LocalLocationManager.INSTANCE.getLocationUpdates(this);
        LocalLocationManager.INSTANCE.hasLocationServices(this, availability -> {
            if (!availability.isLocationAvailable()) {
                onGetLocationFinished();
            }
        }).addOnFailureListener(this, e -> onGetLocationFinished());
    }

    /**
     * A listener set after the look-up finished is told at once.
     */
    public void setGetLocationFinishedListener(OnGetLocationFinishedListener listener) {
        mGetLocationFinishedListener = listener;
        if (mIsGetLocationFinished && listener != null) {
            listener.onGetLocationFinished(true);
        }
    }

    private void onGetLocationFinished() {
        if (!mIsGetLocationFinished) {
            mIsGetLocationFinished = true;
            // The screen may have shown progress again for the location after the KML came.
            if (mIsKmlLoaded) {
                hideProgress();
            }
            if (mGetLocationFinishedListener != null) {
                mGetLocationFinishedListener.onGetLocationFinished(true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mIsLocationRequested && PermissionsUtil.hasFineLocationPermission(this)) {
            LocalLocationManager.INSTANCE.getLocationUpdates(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mIsLocationRequested) {
            LocalLocationManager.INSTANCE.removeLocationUpdates(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mKmlLoadTask != null) {
            mKmlLoadTask.cancel(false);
        }
    }

    private void onKmlLoaded(boolean isLoaded) {
        hideProgress();
        if (isLoaded) {
            mIsKmlLoaded = true;
            kmlDataInitialized();
        } else {
            ElrenoLogger.showGenericError(this, getString(R.string.venue_map_error));
            finish();
        }
    }

    /**
     * Fetches and parses the KML off the main thread.
     */
    private static class KmlLoadTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<VenueKmlActivity> mActivity;
        private final Context mContext;
        private final Call<ResponseBody> mCall;

        KmlLoadTask(VenueKmlActivity activity, Call<ResponseBody> call) {
            mActivity = new WeakReference<>(activity);
            mContext = activity.getApplicationContext();
            mCall = call;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Response<ResponseBody> response = mCall.execute();
                if (!response.isSuccessful() || response.body() == null) {
                    return false;
                }
                try (ResponseBody body = response.body()) {
                    VenueKmlManager.getInstance().initKmlData(mContext, body.byteStream());
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isLoaded) {
            VenueKmlActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.onKmlLoaded(isLoaded);
            }
        }
    }
}
