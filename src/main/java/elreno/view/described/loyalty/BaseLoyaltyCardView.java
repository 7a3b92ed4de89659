package elreno.view.described.loyalty;

import android.content.Context;
import android.util.AttributeSet;

import elreno.view.googleCard.ElrenoCardView;

/**
 * Base of the cards that show a loyalty card. Subclasses inflate their own content.
 */
public abstract class BaseLoyaltyCardView<T> extends ElrenoCardView<T> {

    public BaseLoyaltyCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
