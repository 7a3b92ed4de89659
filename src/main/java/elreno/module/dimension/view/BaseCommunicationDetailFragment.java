/*
 * Renders one communication into a layout chosen by the subclass. onCreateView inflates the layout
 * and binds its views, which setCommunication needs first because it writes into them.
 * setCommunication fills the title, description, timestamp, like count and sponsor ribbon, and
 * shows exactly one of the video player, a square image or blank padding. Toggling the like
 * checkbox flips the descriptor's liked flag at once and sends a like or unlike request; a reply
 * replaces the like data only if the flag still matches it. The fragment also pauses, resumes and
 * releases its own player across its lifecycle.
 */
package elreno.module.dimension.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.CommunicationLikesDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.InfoCommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.SponsorDescriptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.OS;
import elreno.domain.Action;
import elreno.manager.AuthenticationManager;
import elreno.module.BaseModuleFragment;
import elreno.module.main.ElrenoLogger;
import elreno.module.video.ElrenoExoPlayerView;
import elreno.service.ElrenoError;
import elreno.service.retrofit.RetrofitCommunicationService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.SpannableFromHtmlTask;
import elreno.util.ViewDescriptorUtils;
import elreno.view.aspectRatio.AspectRatioImageView;
import elreno.view.card.Actionable;
import elreno.view.sponsor.SponsorRibbonView;

/**
 * Fragment that shows the details of a communication.
 */
public abstract class BaseCommunicationDetailFragment extends BaseModuleFragment implements Actionable {

    //  Views.
    protected AspectRatioImageView  mCommImage;
    /**
     * Shown in place of media when the communication has neither a video URL nor an image URL.
     */
    protected View                  mCommNoImagePadding;
    protected TextView              mCommTitle;
    protected TextView              mCommDescription;
    protected TextView              mCommTimestamp;
    protected Button                mCommActionBtn;

    // views specific to video
    private ElrenoExoPlayerView    mElrenoExoPlayerView;

    /**
     * May be absent from a subclass layout; setCommunication checks it for null before using it.
     */
    private SponsorRibbonView       mSponsorRibbon;
    private CheckBox                mLikesCheckBox;

    // data
    protected InfoCommRowDescriptor mCommunication;
    private   boolean               mHasButtonAnimated = false;
    /**
     * Held so that a newer description can cancel the conversion still running for an older one.
     */
    private SpannableFromHtmlTask mBuildSpannableTask;
    /**
     * Set in onPause so that onResume resumes the player only after a real pause, not on the first
     * resume.
     */
    private boolean mPlayerPaused = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container, because the fragment manager adds the returned view
        // itself.
        final View rootView = inflater.inflate(getFragmentLayoutId(), container, false);
        afterViewCreated(rootView);
        return rootView;
    }

    /**
     * The layout must contain the image, padding, title, description, timestamp, action, likes and
     * player ids, because those views are dereferenced directly; only the sponsor ribbon is
     * optional.
     */
    protected void afterViewCreated(View rootView) {
        mCommImage = (AspectRatioImageView) rootView.findViewById(R.id.communicationDetailImage);
        mCommNoImagePadding = rootView.findViewById(R.id.communicationDetailNoImagePadding);
        mCommTitle = (TextView) rootView.findViewById(R.id.communicationDetailTitle);
        mCommDescription = (TextView) rootView.findViewById(R.id.communicationDetailDescription);
        mCommTimestamp = (TextView) rootView.findViewById(R.id.communicationDetailTimestamp);
        mCommActionBtn = (Button) rootView.findViewById(R.id.communicationDetailAction);
        mLikesCheckBox = (CheckBox) rootView.findViewById(R.id.likesTextView);
        mElrenoExoPlayerView = (ElrenoExoPlayerView)rootView.findViewById(R.id.elrenoExoPlayerView);
        mSponsorRibbon = (SponsorRibbonView)rootView.findViewById(R.id.sponsorRibbonView);

        // This listener also fires when initCommLikes calls setChecked. toggleCommReaction then
        // finds the state already equal to likes.liked and sends nothing.
        mLikesCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> toggleCommReaction(isChecked));
        mCommImage.setTransition(false);
    }

    public BaseCommunicationDetailFragment() {
    }

    /**
     * Passes the HTML to a SpannableFromHtmlTask and sets the text from its callback. A null or
     * empty description hides the view instead.
     */
    public void setDescription(String desc) {
        if(!TextUtils.isEmpty(desc)) {
            mCommDescription.setVisibility(View.VISIBLE);
            if(mBuildSpannableTask != null) {
                // Leaves only the conversion for the latest description in flight.
                mBuildSpannableTask.cancel(true);
            }
            mBuildSpannableTask = new SpannableFromHtmlTask(desc, spanned -> mCommDescription.setText(spanned));
            mBuildSpannableTask.execute();
        } else {
            mCommDescription.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        mCommTitle.setText(title);
    }

    /**
     * A null or empty timestamp hides the row rather than showing a blank line.
     */
    public void setTimestamp(String timestamp) {
        if(!TextUtils.isEmpty(timestamp)) {
            mCommTimestamp.setVisibility(View.VISIBLE);
            mCommTimestamp.setText(timestamp);
        } else {
            mCommTimestamp.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPlayerPaused = true;
        mElrenoExoPlayerView.cachePlayer();
        mElrenoExoPlayerView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mPlayerPaused) {
            mElrenoExoPlayerView.resume();
            mPlayerPaused = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The hosting BaseCommunicationDetailActivity reaches this same player through
        // getVideoView. It also pauses, resumes and releases the player from its own lifecycle
        // handlers.
        mElrenoExoPlayerView.release();
    }

    /**
     * Returns the video view used for this message.  This may be null if we are displaying
     * another type of message.
     * @return null or the video view.
     */
    public ElrenoExoPlayerView getVideoView() {
        return mElrenoExoPlayerView;
    }

    @Override
    public void addAction(Action action) {
        // The button shows only one action, so adding one replaces the current one.
        setAction(action);
    }

    @Override
    public void setAction(Action action) {
        if (action == null) {
            mCommActionBtn.setVisibility(View.GONE);
        } else {
            mCommActionBtn.setVisibility(View.VISIBLE);
            // A positive resource id takes precedence; zero or less falls back to the plain name.
            if (action.getNameResId() > 0) {
                mCommActionBtn.setText(action.getNameResId());
            } else {
                mCommActionBtn.setText(action.getName());
            }
            setActionClick(action.getClickAction());
        }
    }

    @Override
    public void clearActions() {
        // Passing null hides the action button.
        this.addAction(null);
    }

    protected void setActionClick(View.OnClickListener listener) {
        mCommActionBtn.setOnClickListener(listener);
    }

    public InfoCommRowDescriptor getCommunication() {
        return mCommunication;
    }

    /**
     * Throws IllegalArgumentException on null. Views are hidden first so nothing from a previous
     * communication stays visible. The descriptor is kept in mCommunication, which the like
     * toggle, the like callback and the image loader read later.
     */
    public void setCommunication(InfoCommRowDescriptor communication) {
        if(communication == null) {
            throw new IllegalArgumentException("Communication is null.");
        }

        mCommImage.setVisibility(View.GONE);
        mCommNoImagePadding.setVisibility(View.GONE);
        mCommDescription.setVisibility(View.GONE);

        mCommunication = communication;

        setDescription(communication.info);
        setTitle(communication.title);
        setTimestamp(communication.relativeStartDateStr);

        initCommLikes(communication.likes);

        if (mSponsorRibbon != null) {
            SponsorDescriptor sponsor = communication.sponsor;
            if (sponsor != null) {
                // Writes the communication type into the sponsor descriptor before update, so the
                // ribbon receives it along with the sponsor.
                sponsor.parentViewType = communication.type;
                mSponsorRibbon.setVisibility(View.VISIBLE);
                mSponsorRibbon.update(sponsor);
                ViewDescriptorUtils.setupViewForVisibilityListening(mSponsorRibbon);
            } else {
                mSponsorRibbon.setVisibility(View.GONE);
            }
        }

        // There is a video URL - setup the video player.
        if (!TextUtils.isEmpty(communication.videoUrl)) {
            mCommNoImagePadding.setVisibility(View.GONE);
            mCommImage.setVisibility(View.GONE);
            mElrenoExoPlayerView.setVisibility(View.VISIBLE);
            // When the host is BaseCommunicationDetailActivity, createScreenWithVideo then calls
            // setupPlayerView again on this view with the same URL and id.
            mElrenoExoPlayerView.setupPlayerView(communication.videoUrl, communication.commId);
        } // There is an image - load the image URL.
        else if (communication.imageUrl != null) {
            mCommImage.setVisibility(View.VISIBLE);
            mCommNoImagePadding.setVisibility(View.GONE);
            mElrenoExoPlayerView.setVisibility(View.GONE);
            if (mCommImage.getWidth() == 0) {
                // If the view has not yet been loaded, add a call back so we can get the width.
                mCommImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        loadCommunicationImage();
                        // Removing the listener after the first call keeps later layout passes
                        // from reloading and resizing the image.
                        mCommImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            } else {
                loadCommunicationImage();
            }
        }
        // There is no video or image - just show blank padding.
        else {
            mCommImage.setVisibility(View.GONE);
            mElrenoExoPlayerView.setVisibility(View.GONE);
            mCommNoImagePadding.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null likes hide the checkbox. Otherwise the text is the total, so a total of 12 shows "12",
     * and the checked state follows liked.
     */
    private void initCommLikes(CommunicationLikesDescriptor likes) {
        if (likes != null) {
            mLikesCheckBox.setVisibility(View.VISIBLE);

            mLikesCheckBox.setText(String.valueOf(likes.total)); // set the like count

            // style if I have liked
            mLikesCheckBox.setChecked(likes.liked);

        } else {
            mLikesCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the requested state differs from likes.liked. It flips that flag before
     * sending, so a repeated event with the same state is ignored and the callback has a value to
     * compare against.
     */
    private void toggleCommReaction(boolean isLiked) {
        String customerId = AuthenticationManager.getInstance().getAuthenticatedCustomerId(getContext());
        if (getContext() != null) {
            RetrofitCommunicationService retrofitService = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(getContext(), RetrofitCommunicationService.class);
            if (mCommunication == null) {
                if (getContext() != null) {
                    ElrenoLogger.showOopsError(getContext());
                }
                return;
            }
            if (isLiked && !mCommunication.likes.liked) {
                mCommunication.likes.liked = true;
                retrofitService.likeComm(customerId, mCommunication.commId).enqueue(createLikeCallback(true));
                if (OS.hasMarshmallowLevel23()) {
                    mLikesCheckBox.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                }
            } else if (!isLiked && mCommunication.likes.liked) {
                mCommunication.likes.liked = false;
                retrofitService.unlike(customerId, mCommunication.commId).enqueue(createLikeCallback(false));
                if (OS.hasMarshmallowLevel23()) {
                    mLikesCheckBox.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                }
            }
        }
    }

    /**
     * A non-2xx response or an empty body goes to onFailure as an ElrenoError carrying the HTTP
     * code.
     */
    private Callback<CommunicationLikesDescriptor> createLikeCallback(boolean isLiked) {
        // Example: the user taps like and sends likeComm with liked true, then taps unlike at
        // once, setting liked false and sending unlike. When the like reply arrives, true differs
        // from false, so it is skipped and only the unlike reply is applied.
        return new Callback<CommunicationLikesDescriptor>() {
            @Override
            public void onResponse(Call<CommunicationLikesDescriptor> call, Response<CommunicationLikesDescriptor> response) {
                if (response.isSuccessful() && (response.body() != null)) {
                    // A newer like or unlike has been sent since, so this older result is skipped.
                    if (isLiked != mCommunication.likes.liked) {
                        return;
                    }
                    // The server's like data replaces the local copy. Its own liked flag is then
                    // overwritten with the state this request sent.
                    mCommunication.likes = response.body();
                    mCommunication.likes.liked = isLiked;
                    initCommLikes(mCommunication.likes);
                } else {
                    this.onFailure(call, new ElrenoError(response.code()));
                }
            }

            @Override
            public void onFailure(Call<CommunicationLikesDescriptor> call, Throwable t) {
                // getContext is null once the fragment is detached, so a late error shows nothing.
                if (getContext() != null) {
                    ElrenoLogger.showGenericError(getContext(), t);
                }
            }
        };
    }

    /**
     * Makes the image box square by setting its height to the measured width; for example, a width
     * of 1080 px gives a height of 1080 px. The same size is passed as the desired load size. A
     * width of zero does nothing.
     */
    private void loadCommunicationImage() {
        int desiredWidth = mCommImage.getWidth();
        if (desiredWidth != 0) {
            // To ensure a square image, do some calculations to set the size.
            ViewGroup.LayoutParams viewLayout = mCommImage.getLayoutParams();
            viewLayout.height = desiredWidth;
            mCommImage.setLayoutParams(viewLayout);
            mCommImage.setDesiredWidth(desiredWidth);
            mCommImage.setDesiredHeight(desiredWidth);

            mCommImage.loadExternalAsset(mCommunication.imageUrl);
        }
    }

    protected abstract int getFragmentLayoutId();
}
