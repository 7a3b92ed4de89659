package elreno.view.googleCard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import java.util.Objects;

/**
 * Card bound to one data object. setData hides the card for data that fails isValidObject, keeps
 * the current binding when shouldUpdate says nothing changed, and otherwise stores the data and
 * calls initialize(). A tap calls onCardClicked() on cards whose isClickable() is true.
 */
public abstract class ElrenoCardView<T> extends CardView {

    private T mData;

    public ElrenoCardView(Context context) {
        this(context, null);
    }

    public ElrenoCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElrenoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUseCompatPadding(true);
        setOnClickListener(v -> onCardClicked());
        // Subclasses answer isClickable() with a constant; a card that is not clickable lets
        // touches through to its parent.
        setClickable(isClickable());
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        if (!isValidObject(data)) {
            mData = null;
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        if (mData != null && !shouldUpdate(mData, data)) {
            return;
        }
        mData = data;
        initialize();
    }

    /**
     * Binds getData() to the views. Only called with valid data.
     */
    protected abstract void initialize();

    protected boolean shouldUpdate(T current, T next) {
        return !Objects.equals(current, next);
    }

    protected boolean isValidObject(T data) {
        return data != null;
    }

    /**
     * Layout of the card's content; 0 for cards that build their content themselves.
     */
    protected int getLayoutResourceId() {
        return 0;
    }

    public void onCardClicked() {
    }
}
