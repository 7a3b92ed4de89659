package elreno.view.described;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.StatEventCardDescriptor;

/**
 * Event card of a game with stats: the event card with the game's teams, score and state.
 */
public class StatEventCardView extends BaseEventCardView<StatEventCardDescriptor> {

    public StatEventCardView(Context context) {
        this(context, null);
    }

    public StatEventCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatEventCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.event_card_view;
    }

    @Override
    protected void initialize() {
        update();
    }
}
