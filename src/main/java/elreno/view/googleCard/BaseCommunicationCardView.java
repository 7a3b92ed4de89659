/*
 * Base for communication cards that share one layout of media, title, likes with date, and
 * description. initialize binds the shared parts after the parent's setup and always resets the
 * description. Each subclass must therefore call setDescription after super.initialize() to show
 * text for the bound message. A card rebinds when either the content or the likes value changes,
 * so a likes update refreshes it without any content change.
 */
package elreno.view.googleCard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.InfoCommRowDescriptor;

import java.util.Objects;

import elreno.module.video.ElrenoExoPlayerView;
import elreno.view.AbstractAssetImageView;
import elreno.view.LikeViewWithDate;

/**
 * Communication card with the message's video or image, its title, likes and start date, and a
 * description that subclasses fill through setDescription.
 */
public abstract class BaseCommunicationCardView<T extends InfoCommRowDescriptor> extends ExpirableCommunicationCardView<T> {

    private AbstractAssetImageView mImage;
    private ElrenoExoPlayerView mExoPlayer;
    private TextView mTitle;
    private LikeViewWithDate mLikeViewWithDate;
    private TextView mDescription;

    public BaseCommunicationCardView(Context context) {
        this(context, null);
    }

    public BaseCommunicationCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCommunicationCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views are looked up after super, so the layout from getLayoutResourceId has been
        // inflated by then.
        mImage = findViewById(R.id.communicationCardImage);
        mImage.setRetainImage(true);
        mExoPlayer = findViewById(R.id.communicationVideo);
        mTitle = findViewById(R.id.communicationCardTitle);
        mLikeViewWithDate = findViewById(R.id.likeViewWithDate);
        mDescription = findViewById(R.id.communicationCardDescription);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.communication_card_view;
    }

    @Override
    protected void initialize() {
        // Sponsor ribbon and video player.
        super.initialize();

        T data = getData();

        mTitle.setText(data.title);
        // An empty or null title removes the view so that it takes no space.
        mTitle.setVisibility(TextUtils.isEmpty(data.title) ? GONE : VISIBLE);

        // A video takes the image's place.
        if (!hasVideo() && data.imageUrl != null) {
            mImage.setVisibility(VISIBLE);
            mImage.loadExternalAsset(data.imageUrl);
        } else {
            mImage.setVisibility(GONE);
        }

        mLikeViewWithDate.initialize(data, data.relativeStartDateStr);

        // Cleared here; subclasses set the description of the bound message.
        mDescription.setText(null);
        mDescription.setVisibility(GONE);
    }

    /**
     * Shows the description. Without an action bar below it the text gets the card's bottom padding.
     */
    protected void setDescription(String description, boolean hasAction) {
        // Makes the description visible even for empty text; the bottom padding is 0 when an
        // action bar follows, and the card padding otherwise.
        mDescription.setText(description);
        mDescription.setVisibility(VISIBLE);
        mDescription.setPadding(mDescription.getPaddingLeft(), mDescription.getPaddingTop(),
                mDescription.getPaddingRight(), hasAction ? 0 : getCardPadding());
    }

    @Override
    protected ElrenoExoPlayerView getExoPlayer() {
        return mExoPlayer;
    }

    @Override
    protected boolean shouldUpdate(T current, T next) {
        // Objects.equals treats two null likes as equal, and a null against a value as a change.
        return current.hasContentChanged(next) || !Objects.equals(current.likes, next.likes);
    }

    @Override
    protected boolean isValidObject(T object) {
        // A null descriptor, or one whose hasValidData is false, makes setData hide the card.
        return object != null && object.hasValidData();
    }

    /**
     * Returning true makes the base constructor enable clicks for every subclass.
     */
    @Override
    public boolean isClickable() {
        return true;
    }
}
