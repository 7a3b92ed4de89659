/*
 * Event card for events without stats. It hands BaseEventCardView the shared event card layout and
 * does nothing of its own on initialization beyond the base update.
 */
package elreno.view.described;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.NonStatEventCardDescriptor;

/**
 * Event card of an event without game stats.
 */
public class NonStatEventCardView extends BaseEventCardView<NonStatEventCardDescriptor> {

    public NonStatEventCardView(Context context) {
        this(context, null);
    }

    public NonStatEventCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NonStatEventCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.event_card_view;
    }

    @Override
    protected void initialize() {
        // Initialization adds no binding of its own here and only runs the inherited update.
        update();
    }
}
