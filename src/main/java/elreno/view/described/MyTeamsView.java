/*
 * Horizontal scrolling widget that lists followed teams and switches to an empty-state text when
 * there are none. init cleans the team list and hides the whole view when the descriptor is not
 * valid. Otherwise it shows either the empty text or the recycler. On the first call it creates a
 * MyTeamsAdapter, and on later calls it replaces that adapter's contents and dispatches a diff.
 * Swipe callbacks send Firebase analytics events.
 */
package elreno.view.described;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;

import com.google.android.gms.common.util.CollectionUtils;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.MyTeamsDescriptor;

import elreno.manager.FirebaseAnalyticsManager;

public class MyTeamsView extends HorizontalScrollingWidget<MyTeamsDescriptor> {

    private TextView mEmptyStateView;

    public MyTeamsView(Context context) {
        this(context, null);
    }

    public MyTeamsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTeamsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.WHITE);

        // Adds card_padding_large below the list only; the other sides get zero padding.
        setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.card_padding_large));

        mEmptyStateView = findViewById(R.id.empty_state_text);
    }

    @Override
    protected int getHorizontalScrollingLayout() {
        return R.layout.horizontal_scrolling_widget_with_empty_state;
    }

    @Override
    public void init(MyTeamsDescriptor descriptor) {
        mDescriptor = descriptor;
        // The cleaned list replaces the descriptor's own list before the validity and emptiness
        // checks, so both checks see the cleaned data.
        descriptor.teams = cleanDescriptorList(descriptor.teams);
        if (mDescriptor.hasValidData()) {
            setUpHeader(descriptor);
            if (CollectionUtils.isEmpty(descriptor.teams)) {
                //show empty view
                mEmptyStateView.setVisibility(VISIBLE);
                mEmptyStateView.setText(mDescriptor.emptyStateText);
                mRecyclerView.setVisibility(GONE);
            } else {
                //hide empty view
                mEmptyStateView.setVisibility(GONE);
                mRecyclerView.setVisibility(VISIBLE);
                // The editable flag is read only when the adapter is first created; later init
                // calls reuse that adapter, so a changed descriptor.editable does not reach it.
                if (mRecyclerView.getAdapter() == null) {
                    MyTeamsAdapter myTeamsAdapter = new MyTeamsAdapter(mDescriptor.teams, descriptor.editable);
                    mRecyclerView.setAdapter(myTeamsAdapter);
                } else {
                    MyTeamsAdapter myTeamsAdapter = ((MyTeamsAdapter) mRecyclerView.getAdapter());
                    // The diff is computed before clear so it can compare the adapter's current
                    // items with the new list. The new items are then added and the computed
                    // updates dispatched.
                    DiffUtil.DiffResult myTeamsDiff = DiffUtil.calculateDiff(
                            new HorizontalScrollDiffCallback<>(myTeamsAdapter.getData(), mDescriptor.teams));
                    myTeamsAdapter.clear();
                    myTeamsAdapter.notifyDataSetChanged();
                    myTeamsAdapter.addAll(mDescriptor.teams);
                    myTeamsDiff.dispatchUpdatesTo(myTeamsAdapter);
                }
            }
        } else {
            // An invalid descriptor hides the whole widget, including the header, instead of
            // showing the empty state.
            hideDescribedView();
        }
    }

    @Override
    protected void sendSwipeGAEvent() {
        // The event name comes from a string resource and no parameters are attached; the
        // swipe-end event below works the same way.
        FirebaseAnalyticsManager.getInstance(getContext()).sendFirebaseEvent(getContext().getString(R.string.ga_my_teams_swipe), null);
    }

    @Override
    protected void sendSwipeEndGAEvent() {
        FirebaseAnalyticsManager.getInstance(getContext()).sendFirebaseEvent(getContext().getString(R.string.ga_my_teams_swipe_end), null);
    }
}
