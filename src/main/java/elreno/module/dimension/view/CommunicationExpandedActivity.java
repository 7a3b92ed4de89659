/*
 * Base activity that shows one communication of type T, taken from the launch extras or fetched by
 * id, and acts as the callback for that fetch. parseExtras fills the descriptor and id. When a
 * descriptor is present, onCreate builds the screen; otherwise onPostCreate starts the fetch. A
 * successful reply stores the data, marks it READ on the server if needed, and builds the screen.
 * Building always calls the subclass's createScreen before wiring the video view. The pause,
 * resume and destroy handlers drive that view whenever getVideoView returns one.
 */
package elreno.module.dimension.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.InfoCommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.PollCommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.SurveyCommRowDescriptor;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.ElrenoConfig;
import elreno.manager.AuthenticationManager;
import elreno.module.ModuleActivity;
import elreno.module.main.ElrenoLogger;
import elreno.module.video.ElrenoExoPlayerView;
import elreno.service.CacheControl;
import elreno.service.retrofit.RetrofitCommunicationService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

public abstract class CommunicationExpandedActivity<T extends InfoCommRowDescriptor> extends ModuleActivity implements retrofit2.Callback<T> {

    public final static String COMMUNICATION = "communication";
    /**
     * Serves both as an extras key and as the URI query parameter name read in parseExtras.
     */
    public static final String COMMUNICATION_ID = "id";

    protected String mCommunicationId;
    /**
     * Set from the extras or from a fetch reply; the subclass's createScreen reads it.
     */
    protected T      mData;

    private boolean mPlayerPaused;

    private void queryCommunicationById() {
        queryCommunicationById(false);
    }
    
    /**
     * Fetches only when a type is known, a customer is signed in, no data is held or a refresh is
     * forced, and an id is available. For example, update() with data held but no mCommunicationId
     * refetches using mData.id.
     */
    private void queryCommunicationById(boolean forceRefresh) {

        Class<T> commType = getDataType();
        String customerId = AuthenticationManager.getInstance().getAuthenticatedCustomerId(this);

        if (commType != null && (mData == null || forceRefresh) && !TextUtils.isEmpty(customerId) && (!TextUtils.isEmpty(mCommunicationId) || mData != null)) {

            RetrofitCommunicationService retrofitService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(getApplicationContext(), RetrofitCommunicationService.class);
            // mCommunicationId takes precedence over the held data's id when both exist.
            String commId = !TextUtils.isEmpty(mCommunicationId) ? mCommunicationId : mData.id;
            showProgress();
            // Every request bypasses the cache, whether or not forceRefresh was set.
            String cacheFlag = CacheControl.FORCE_REFRESH;
            if (commType.equals(InfoCommRowDescriptor.class)) {
                // The cast through the raw Callback lets this Callback<T> be passed where the call
                // expects its concrete descriptor type. This holds only because commType equals
                // T's class. The poll and survey calls take commId before customerId, the reverse
                // of this message call.
                retrofitService.getMessageDetailsById(customerId, commId, cacheFlag).enqueue((retrofit2.Callback<InfoCommRowDescriptor>) (Callback) this);
            } else if (commType.equals(PollCommRowDescriptor.class)) {
                retrofitService.getPollDetailsById(commId, customerId, cacheFlag).enqueue((retrofit2.Callback<PollCommRowDescriptor>) (Callback) this);
            } else if (commType.equals(SurveyCommRowDescriptor.class)) {
                retrofitService.getSurveyDetailsById(commId, customerId, cacheFlag).enqueue((retrofit2.Callback<SurveyCommRowDescriptor>) (Callback) this);
            }

        } else if (TextUtils.isEmpty(customerId)) {
            // A missing customer id closes the screen with an unauthorized message. Other skipped
            // cases, such as data already held without a forced refresh, do nothing.
            ElrenoLogger.showPrettyError(CommunicationExpandedActivity.this, R.string.communication_unauthorized_push_message);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (mData != null) {
            createScreenWithVideo();
        }
    }

    @Override
    public void onPause() {
        // The flag is set before pausing so that onResume knows to resume. The view comes from the
        // subclass and may be null.
        mPlayerPaused = true;
        ElrenoExoPlayerView videoView = getVideoView();
        if(videoView != null) {
            videoView.cachePlayer();
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mPlayerPaused) {
            ElrenoExoPlayerView videoView = getVideoView();
            if(videoView != null) {
                videoView.resume();
            }
            mPlayerPaused = false;
        }
    }

    @Override
    public void onDestroy() {
        ElrenoExoPlayerView videoView = getVideoView();
        if(videoView != null) {
            videoView.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean showSponsorLogo() {
        return false;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // if the communication data was not passed in, go get it
        if (mData == null) {
            queryCommunicationById();
        }
    }

    @Override
    public void parseExtras(Bundle args) {
        super.parseExtras(args);
        if (args != null) {
            if (args.containsKey(COMMUNICATION_ID)) {
                mCommunicationId = args.getString(COMMUNICATION_ID);
            }
            // T erases to InfoCommRowDescriptor, so this cast checks only against that class. An
            // object of another class throws here and leaves mData unchanged.
            try {
                //noinspection unchecked
                mData = (T) args.get(COMMUNICATION);
            } catch (ClassCastException cce) {
                ElrenoLogger.showDebugMessage(this, "Wrong communication type was passed");
            }
        }
        // An id from a URI on the launching intent replaces any id from the extras, and becomes
        // null when the query has no id.
        if(getIntent() != null && getIntent().getData() != null) {
            mCommunicationId = getIntent().getData().getQueryParameter(COMMUNICATION_ID);
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Replies that arrive after finish has begun are dropped.
        if (!isFinishing()) {
            hideProgress();
            if (response.isSuccessful()) {
                mData = response.body();
                // A missing status, or any status other than READ, triggers a READ update whose
                // reply is ignored.
                if (mData.status == null || !CustomerCommunicationStatusTypeCode.READ.equals(mData.status.key)) {
                    ElrenoConfig.organizationMnemonic();
                    String customerId = AuthenticationManager.getInstance().getAuthenticatedCustomerId(this);
                    RetrofitCommunicationService retrofitService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitCommunicationService.class);
                    retrofitService.updateCommunicationStatus(customerId, mData.id, CustomerCommunicationStatusTypeCode.READ).enqueue(ElrenoCallback.empty());
                }
                createScreenWithVideo();
            } else if (response.code() == 410) {
                // A 410 reply shows an expired-communication message and closes the screen instead
                // of showing the generic error.
                ElrenoLogger.showDebugMessage(CommunicationExpandedActivity.this, response);
                ElrenoLogger.showInfo(CommunicationExpandedActivity.this, R.string.communication_detail_load_expired);
                finish();
            } else {
                ElrenoLogger.showDebugMessage(CommunicationExpandedActivity.this, response);
                // Other failures reuse onFailure with a null throwable, which shows the generic
                // error and closes the screen.
                onFailure(call, null);
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (!isFinishing()) {
            ElrenoLogger.showGenericError(this, t);
            finish();
        }
    }

    @Override
    public void update() {
        // Refetches the current communication even though data is held, and rebuilds the screen
        // when the reply arrives.
        queryCommunicationById(true);
    }

    /**
     * Returns the class of the communication type to query and show.
     *
     * @return class of the communication to show
     */
    protected abstract Class<T> getDataType();

    protected abstract void createScreen();

    /**
     * createScreen must run first, because both subclasses here find their video view inside it.
     * After that, autoplay is enabled and the player gets mData's video URL or is hidden when
     * there is none.
     */
    private void createScreenWithVideo() {
        createScreen();

        ElrenoExoPlayerView videoView = getVideoView();
        if(videoView != null) {
            videoView.setPlayWhenReady(true);
            if (!TextUtils.isEmpty(mData.videoUrl)) {
                videoView.setVisibility(View.VISIBLE);
                videoView.setupPlayerView(mData.videoUrl, mData.commId);
            } else {
                videoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the video view for this activity.  This is by default null but can be overridden.
     * @return null by default or the video View.
     */
    protected ElrenoExoPlayerView getVideoView() {
        return null;
    }
}
