/*
 * Builds every actionable card as a vertical column inside the card: the subclass layout first,
 * then a horizontal bar of action buttons that stays hidden until an action is added. Actions
 * arrive through the Actionable methods; setAction replaces all of them, while addAction appends
 * one. Setting layout params also sets the card's outer margins and lines the action bar up with
 * the card padding, both taken from one dimension resource.
 */
package elreno.view.googleCard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melrera.elreno.core.R;

import elreno.domain.Action;
import elreno.view.card.Actionable;

/**
 * Card made of the content inflated from getLayoutResourceId() and, below it, a bar of action
 * buttons. The content is inflated in the constructor, so subclasses can look their views up right
 * after calling super.
 */
public abstract class ActionableCardView<T> extends ElrenoCardView<T> implements Actionable {

    /**
     * Kept for subclasses, which can inflate further views with it.
     */
    protected LayoutInflater mLayoutInflater;
    private LinearLayout mActionContainer;

    public ActionableCardView(Context context) {
        this(context, null);
    }

    public ActionableCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionableCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLayoutInflater = LayoutInflater.from(context);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Called from the constructor before subclass fields are assigned, so overrides must
        // return a constant; 0 leaves the column with only the action bar.
        int layoutResourceId = getLayoutResourceId();
        if (layoutResourceId != 0) {
            mLayoutInflater.inflate(layoutResourceId, content, true);
        }

        mActionContainer = new LinearLayout(context);
        mActionContainer.setOrientation(LinearLayout.HORIZONTAL);
        mActionContainer.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mActionContainer.setVisibility(GONE);
        // Added after the inflated layout so the bar sits at the bottom of the column, with
        // LinearLayout params that updateContentMarginsForParams relies on.
        content.addView(mActionContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The margins are written into the params before they are applied, and the action bar
        // margins are set afterwards.
        ViewGroup.LayoutParams updated = updateLayoutParams(params);
        super.setLayoutParams(updated);
        updateContentMarginsForParams(updated);
    }

    /**
     * Margins of the card in its parent: card padding on every side.
     */
    protected ViewGroup.LayoutParams updateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(getCardPadding(), getCardPadding(), getCardPadding(), getCardPadding());
        }
        return layoutParams;
    }

    /**
     * Lines the action bar up with the card's content: card padding at its sides.
     */
    protected void updateContentMarginsForParams(ViewGroup.LayoutParams params) {
        // This cast holds because the constructor added the bar with LinearLayout.LayoutParams.
        LinearLayout.LayoutParams actionParams = (LinearLayout.LayoutParams) mActionContainer.getLayoutParams();
        actionParams.leftMargin = getCardPadding();
        actionParams.rightMargin = getCardPadding();
        mActionContainer.setLayoutParams(actionParams);
    }

    protected int getCardPadding() {
        return getResources().getDimensionPixelSize(R.dimen.card_padding);
    }

    /**
     * The view of one action in the action bar: a borderless button with the action's name.
     */
    protected View createActionUI(Action action, ViewGroup parent) {
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        // A positive resource id wins; otherwise the plain name string is used, e.g. id 0 falls
        // back to getName().
        if (action.getNameResId() > 0) {
            button.setText(action.getNameResId());
        } else {
            button.setText(action.getName());
        }
        button.setOnClickListener(action.getClickAction());
        return button;
    }

    @Override
    public void addAction(Action action) {
        mActionContainer.addView(createActionUI(action, mActionContainer));
        mActionContainer.setVisibility(VISIBLE);
    }

    @Override
    public void setAction(Action action) {
        // Replaces any existing actions; a null action leaves the bar empty and hidden.
        clearActions();
        if (action != null) {
            addAction(action);
        }
    }

    @Override
    public void clearActions() {
        mActionContainer.removeAllViews();
        mActionContainer.setVisibility(GONE);
    }
}
