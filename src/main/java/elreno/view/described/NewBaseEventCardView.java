/*
 * Abstract base for schedule event cards; each subclass supplies the layout. The card shows an
 * event time line, an optional tickets button and a live indicator, and it navigates when clicked.
 * initialize resets the views with clear, builds the click listener and composes the time text
 * from the descriptor. isValidObject and shouldUpdate override the base card's checks on incoming
 * data.
 */
package elreno.view.described;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import com.melrera.fan360.EventStatus;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.BaseScheduleEntryDescriptor;

import elreno.util.LocalizedStringUtil;
import elreno.util.ViewDescriptorUtils;
import elreno.view.googleCard.ElrenoCardView;

public abstract class NewBaseEventCardView extends ElrenoCardView<BaseScheduleEntryDescriptor> {

    /**
     * Built from the descriptor's navigation in initialize; it stays null when there is none, and
     * onCardClicked then does nothing.
     */
    private View.OnClickListener mOnClickListener;

    private TextView mTicketsBtn;
    private TextView mEventTime;
    private View mEventDetailContainer;
    private View mLive;

    public NewBaseEventCardView(Context context) {
        this(context, null);
    }

    public NewBaseEventCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewBaseEventCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // getLayoutResource runs during construction, before subclass fields are initialized, so
        // it should return a constant. A subclass that returns 0 must still provide eventTickets,
        // eventTime and eventDetailContainer, because clear uses them without null checks.
        int layoutRes = getLayoutResource();
        if (layoutRes != 0) {
            inflate(context, layoutRes, this);
        }

        setRadius(getResources().getDimension(R.dimen.card_radius));

        mTicketsBtn = findViewById(R.id.eventTickets);
        mEventTime = findViewById(R.id.eventTime);
        mEventDetailContainer = findViewById(R.id.eventDetailContainer);
        mLive = findViewById(R.id.liveText);
    }

    /**
     * For a live or post-game event, period and clock are joined by a newline (for example, "Q4"
     * and "2:15" become "Q4\n2:15"), or either one is used alone. For other events a set time is
     * formatted, a cancelled or postponed event shows its period, and anything else shows the TBA
     * string. A null descriptor yields an empty string.
     */
    protected String getEventTimeText() {
        String eventTime = "";

        BaseScheduleEntryDescriptor descriptor = getData();
        if (descriptor != null) {
            // generate time string
            if (descriptor.live || EventStatus.POST_GAME.equals(descriptor.status)) {
                if (!TextUtils.isEmpty(descriptor.period)) {
                    eventTime = descriptor.period;
                }

                if (!TextUtils.isEmpty(descriptor.clock)) {
                    if (!eventTime.isEmpty()) {
                        eventTime += "\n";
                    }
                    eventTime += descriptor.clock;
                }
            } else {
                if (descriptor.time != null) {
                    eventTime = ViewDescriptorUtils.generateDateTimeStringFromWrapper(getContext(), descriptor.time);
                } else if (EventStatus.CANCELLED.equals(descriptor.status) || EventStatus.POSTPONED.equals(descriptor.status)) {
                    // isValidObject accepts cancelled or postponed events only when period is
                    // non-empty, so this branch yields visible text.
                    eventTime = descriptor.period;
                } else {
                    eventTime = getResources().getString(R.string.event_tba);
                }
            }
        }
        return eventTime;
    }

    @Override
    protected void initialize() {
        // Resetting first keeps a reused card from showing a previous event's tickets button,
        // hidden time line or click target.
        clear();
        BaseScheduleEntryDescriptor descriptor = getData();

        if (ViewDescriptorUtils.isValidNavigation(descriptor)) {
            mOnClickListener = ViewDescriptorUtils.generateNavigation(getContext(), descriptor);
        }

        String eventTime = getEventTimeText();
        // ticketsLink is null-checked before it is passed to isValidNavigation.
        boolean hasTicketsLink = descriptor.ticketsLink != null && ViewDescriptorUtils.isValidNavigation(descriptor.ticketsLink);

        // descriptor.live is tested on its own because a live event whose period and clock are
        // both empty still needs the live indicator.
        if (hasTicketsLink || !TextUtils.isEmpty(eventTime) || descriptor.live) { // at least one of these has something we need to display
            if (hasTicketsLink) {
                mTicketsBtn.setVisibility(VISIBLE);
                mTicketsBtn.setText(LocalizedStringUtil.getString(getContext(), descriptor.ticketsLink.name));
                mTicketsBtn.setOnClickListener(ViewDescriptorUtils.generateNavigation(getContext(), descriptor.ticketsLink));
            }

            // The time view is only ever hidden here; clear makes it visible again before the next
            // bind.
            if (TextUtils.isEmpty(eventTime)) {
                mEventTime.setVisibility(GONE);
            }
            mEventTime.setText(eventTime);

            if (mLive != null) { // can happen if the subclass uses a different layout which doesn't display live
                if (descriptor.live) {
                    mLive.setVisibility(VISIBLE);
                } else {
                    mLive.setVisibility(GONE);
                }
            }
        } else { // Hide the buttons since there is nothing to display
            // INVISIBLE keeps the container's space, so the card's height stays the same whether
            // or not details exist.
            mEventDetailContainer.setVisibility(INVISIBLE);
        }
    }

    protected abstract int getLayoutResource();

    /**
     * Subclasses that override this must call it, since it restores every view that initialize may
     * hide or fill.
     */
    @CallSuper
    protected void clear() {
        mTicketsBtn.setText("");
        mOnClickListener = null;
        mTicketsBtn.setVisibility(GONE);
        mEventTime.setVisibility(VISIBLE);
        mEventDetailContainer.setVisibility(VISIBLE);
    }

    @Override
    protected boolean shouldUpdate(BaseScheduleEntryDescriptor oldData, BaseScheduleEntryDescriptor newData) {
        // oldData must be non-null, and the decision depends entirely on the descriptor's equals.
        return !oldData.equals(newData);
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    protected boolean isValidObject(BaseScheduleEntryDescriptor object) {
        if (object == null) {
            return false;
        }
        // status is dereferenced without a null check. A cancelled or postponed event is accepted
        // only when it has period text, which getEventTimeText shows for it when no time is set.
        if (object.status.equals(EventStatus.CANCELLED) || object.status.equals(EventStatus.POSTPONED)) {
            return !TextUtils.isEmpty(object.period);
        }
        return true;
    }
    
    @Override
    public void onCardClicked() {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(this);
        }
    }
}
