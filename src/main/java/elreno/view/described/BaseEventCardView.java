/*
 * Binds an event-card descriptor to a card: a featured image, a live badge, an HTML description,
 * tap navigation, an optional stat status, a footer action and an embedded button bar built from a
 * nested descriptor. Subclasses must override initialize and call update, and the base initialize
 * enforces this by throwing. update resets every view through clear, then fills only what the
 * descriptor supplies, and remembers the last bound descriptor so an equal one is skipped.
 */
package elreno.view.described;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.Asset;
import com.melrera.elreno.fan360.config.viewDescriptor.NonStatEventCardDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.StatEventCardDescriptor;

import elreno.domain.Action;
import elreno.util.LocalizedStringUtil;
import elreno.util.ViewDescriptorUtils;
import elreno.view.aspectRatio.AspectRatioImageView;
import elreno.view.googleCard.ActionableCardView;

public abstract class BaseEventCardView<T extends NonStatEventCardDescriptor> extends ActionableCardView<T> {

    private AspectRatioImageView mFeaturedImage;
    private TextView mLiveText;
    private TextView mTextDescription;
    private LinearLayout mEventButtonBarContainer;
    private StatEventStatusView mStatEventStatusView;
    private T mDescriptor;
    private View.OnClickListener mClickListener;

    public BaseEventCardView(Context context) {
        super(context);
    }

    public BaseEventCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Child views are looked up only in this constructor; the one- and two-argument constructors
     * call the superclass directly and leave these fields null.
     */
    public BaseEventCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFeaturedImage = findViewById(R.id.statsImage);
        mLiveText = findViewById(R.id.liveText);
        mTextDescription = findViewById(R.id.textDescription);
        mEventButtonBarContainer = findViewById(R.id.eventButtonBarcontainer);
        mStatEventStatusView = findViewById(R.id.statEventStatusViewContainer);

        mFeaturedImage.setRetainImage(true);


    }

    protected final boolean update() {
        T descriptor = (T) getData();

        // An equal descriptor returns false before anything is touched, so the card keeps its
        // current state.
        if (mDescriptor != null && mDescriptor.equals(descriptor)) {
            return false; // no need to update
        }

        // clear runs before the null check, so a null descriptor leaves the card emptied, returns
        // false, and keeps the previous mDescriptor.
        clear();

        if (descriptor != null) {
            Asset image = descriptor.image;
            if (image != null) {
                mFeaturedImage.loadAsset(image, false);
            }

            if (descriptor.live) {
                mLiveText.setVisibility(VISIBLE);
            }

            String text = null;
            if (descriptor.description != null) {
                text = LocalizedStringUtil.getString(getContext(), descriptor.description);
            }

            // A missing or empty localized description hides the text view; clear makes it visible
            // again on the next bind.
            if (!TextUtils.isEmpty(text)) {
                mTextDescription.setText(Html.fromHtml(text));
            } else {
                mTextDescription.setVisibility(GONE);
            }

            // Without a valid link mClickListener stays null after clear, so onCardClicked does
            // nothing.
            if (descriptor.link != null && ViewDescriptorUtils.isValidNavigation(descriptor.link)) {
                mClickListener = ViewDescriptorUtils.generateNavigation(getContext(), descriptor.link);
            }

            // Some layouts have no status container, hence the null check before binding stat
            // data.
            if (mStatEventStatusView != null && descriptor instanceof StatEventCardDescriptor) {
                mStatEventStatusView.setData((StatEventCardDescriptor) descriptor);
            }

            if (descriptor.footerButton != null) {
                // The footer action is added only when its navigation is valid, and its label is
                // upper-cased.
                clearActions();

                if (ViewDescriptorUtils.isValidNavigation(descriptor.footerButton)) {
                    addAction(new Action(LocalizedStringUtil.getStringAllCaps(getContext(), descriptor.footerButton.name), ViewDescriptorUtils.generateNavigation(getContext(), descriptor.footerButton)));
                }
            }
            if (descriptor.eventButtonBar != null) {
                mEventButtonBarContainer.setVisibility(VISIBLE);
                // The child view type is chosen from the nested descriptor; clear removes it on
                // the next update, so bars do not pile up.
                DescribedView describedView = ViewDescriptorUtils.generateDescribedViewForDescriptor(getContext(), descriptor.eventButtonBar);
                describedView.init(descriptor.eventButtonBar);
                mEventButtonBarContainer.addView(describedView);
            }

            mDescriptor = descriptor;
            return true;
        }

        return false;
    }

    @Override
    protected void initialize() {
        throw new RuntimeException(new IllegalAccessException("Subclass should override initialize and call through to super.update"));
    }

    @Override
    protected void updateContentMarginsForParams(ViewGroup.LayoutParams params) {
    }

    protected void clear() {
        mFeaturedImage.clearImageDrawable();
        mTextDescription.setText(null);
        mTextDescription.setVisibility(VISIBLE);
        mLiveText.setVisibility(GONE);
        mClickListener = null;
        mEventButtonBarContainer.removeAllViews();
        mEventButtonBarContainer.setVisibility(GONE);
        clearActions();
    }

    @Override
    protected boolean shouldUpdate(T oldDesc, T newDesc) {
        // Assumes oldDesc is non-null.
        return !oldDesc.equals(newDesc);
    }

    @Override
    public void onCardClicked() {
        if (mClickListener != null) {
            mClickListener.onClick(this);
        }
    }

    @Override
    public boolean isClickable() {
        // Always reported clickable, whether or not a link was set.
        return true;
    }

    @Override
    protected boolean isValidObject(T descriptor) {
        return descriptor != null;
    }
}
