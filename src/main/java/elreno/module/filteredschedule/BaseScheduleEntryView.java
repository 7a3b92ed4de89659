/*
 * Base card view for one schedule entry. It inflates a subclass-chosen layout into itself and
 * binds an entry's description, date and time into it. Tapping the card opens the entry's link
 * inside the app. Postponed and cancelled entries show their period text in place of a formatted
 * time.
 */
package elreno.module.filteredschedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melrera.fan360.EventStatus;
import com.melrera.elreno.core.R;

import elreno.util.ElrenoNavigator;
import elreno.util.ViewDescriptorUtils;
import elreno.view.googleCard.ElrenoCardView;

public abstract class BaseScheduleEntryView extends ElrenoCardView<ScheduleEntryDescriptor> {
    protected TextView mDescription;
    protected TextView mDate;
    protected TextView mTime;

    public BaseScheduleEntryView(Context context) {
        this(context, null);
    }

    public BaseScheduleEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseScheduleEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflation runs in the constructor, so getLayoutResourceId() is called before any
        // subclass field initializers have run and must not depend on them.
        inflateAndFindViews(LayoutInflater.from(getContext()));

        setUseCompatPadding(false);
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    protected void inflateAndFindViews(LayoutInflater inflater) {
        // The subclass layout must contain eventSport, eventDate and eventTime. initialize() uses
        // the date and time views without a null check, while the description view is checked.
        inflater.inflate(getLayoutResourceId(), this);

        mDescription = findViewById(R.id.eventSport);
        mDate = findViewById(R.id.eventDate);
        mTime = findViewById(R.id.eventTime);

        mDate.setVisibility(View.VISIBLE);
        mTime.setVisibility(View.VISIBLE);
    }

    public abstract int getLayoutResourceId();

    @Override
    protected void initialize() {
        // For POSTPONED or CANCELLED entries, only the time field changes, to the period text, and
        // the date view keeps its current visibility. Other entries format both wrappers, hiding
        // the date when it yields null and leaving the old time text when the time yields null.
        ScheduleEntryDescriptor descriptor = getData();

        if (descriptor != null) {
            if (mDescription != null) {
                mDescription.setText(descriptor.description);
                mDescription.setVisibility(View.VISIBLE);
            }

            if (EventStatus.POSTPONED.equals(descriptor.status) || EventStatus.CANCELLED.equals(descriptor.status)) {
                mTime.setText(descriptor.period);
            } else {

                String eventDate = ViewDescriptorUtils.generateDateTimeStringFromWrapper(getContext(), descriptor.eventDate);
                String eventTime = ViewDescriptorUtils.generateDateTimeStringFromWrapper(getContext(), descriptor.eventTime);

                if (eventDate != null) {
                    mDate.setText(eventDate);
                    mDate.setVisibility(View.VISIBLE);
                } else {
                    mDate.setVisibility(View.GONE);
                }

                if (eventTime != null) {
                    mTime.setText(eventTime);
                }
            }
        }
    }

    @Override
    protected boolean shouldUpdate(ScheduleEntryDescriptor data, ScheduleEntryDescriptor latestData) {
        // The card is rebound only when the new descriptor is not equal to the current one.
        return !data.equals(latestData);
    }

    @Override
    protected boolean isValidObject(ScheduleEntryDescriptor descriptor) {
        return descriptor != null && descriptor.hasValidData();
    }

    @Override
    public void onCardClicked() {
        ScheduleEntryDescriptor descriptor = getData();

        // Navigation happens only when ViewDescriptorUtils accepts the link; otherwise a tap does
        // nothing.
        if (descriptor != null && ViewDescriptorUtils.isValidNavigation(descriptor.link)) {
            Context context = getContext();
            ElrenoNavigator.navigateInternally(context, ElrenoNavigator.generateIntent(context, descriptor.link));
        }
    }
}
