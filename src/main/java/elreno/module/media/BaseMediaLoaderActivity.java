/*
 * Loads one story or video by id from the media service, hands it off for display, then closes
 * itself. onCreate builds the Retrofit media service and at once calls queryContent. queryContent
 * checks the id, the organization mnemonic and the subclass's declared type, then enqueues the
 * matching request with this activity as the callback. A non-null body is shown and the activity
 * finishes without a transition; an empty body, an unsuccessful response, a network failure or any
 * failed check ends in finishWithError. Because onCreate queries right away, setId must be called
 * before onCreate, or queryContent must be called again afterwards.
 */
package elreno.module.media;

import android.os.Bundle;
import android.text.TextUtils;

import com.melrera.fan360.BaseContent;
import com.melrera.fan360.StoryContent;
import com.melrera.fan360.VideoContent;
import com.melrera.elreno.core.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.ElrenoConfig;
import elreno.module.ElrenoActivity;
import elreno.module.main.ElrenoLogger;
import elreno.service.retrofit.RetrofitMediaService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

/**
 * Subclasses fix T and return the same class from getType, which picks the request; the activity
 * itself receives the Retrofit result.
 */
public abstract class BaseMediaLoaderActivity<T extends BaseContent> extends ElrenoActivity implements Callback<T> {

    private String mId;

    private RetrofitMediaService mService;

    @Override
    public int getContentResourceID() {
        return R.layout.default_fullscreen_loading_icon;
    }

    public void setId(String id) {
        mId = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service has to exist before queryContent runs, because queryContent calls it
        // directly.
        mService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitMediaService.class);

        queryContent();
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            T content = response.body();
            if (content != null) {
                MediaUtil.showMediaContent(this, content);
                // Passing zero for both animations hides the loader's exit, so the content screen
                // appears to replace it directly.
                overridePendingTransition(0, 0);
                finish();
            } else {
                finishWithError();
            }
        } else {
            finishWithError();
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        ElrenoLogger.showDebugMessage(this, t);
        finishWithError();
    }

    /**
     * Every failure path ends here. The error is shown with the application context because this
     * activity finishes on the next line.
     */
    protected void finishWithError() {
        ElrenoLogger.showOopsError(getApplicationContext());
        finish();
    }

    public String getId() {
        return mId;
    }

    public void queryContent() {
        // An id that is null or empty counts as missing; no request is sent and the loader closes
        // with an error.
        if (!TextUtils.isEmpty(mId)) {
            showProgress();
            String organizationMnemonic = ElrenoConfig.organizationMnemonic();
            if (organizationMnemonic != null) {
                if (getType().equals(StoryContent.class)) {
                    mService.getContentForStory(organizationMnemonic, mId, null).enqueue((Callback) this);
                } else if (getType().equals(VideoContent.class)) {
                    mService.getContentForVideo(organizationMnemonic, mId, null).enqueue((Callback) this);
                } else {
                    ElrenoLogger.showDebugMessage(this, "Unknown content type for id " + mId);
                    finishWithError();
                }
            } else {
                ElrenoLogger.showDebugMessage(this, "No organization mnemonic for loader");
                finishWithError();
            }
        } else {
            ElrenoLogger.showDebugMessage(this, "No id given to loader");
            finishWithError();
        }
    }

    /**
     * Must return StoryContent.class or VideoContent.class. Any other class makes queryContent log
     * the id and finish with an error.
     */
    abstract Class<T> getType();
}
