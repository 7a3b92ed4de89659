/*
 * Flattens a list of groups into one RecyclerView list: each group gives a header row with its
 * title, followed by one checkbox row per team. getItem maps a flat position back to its group by
 * adding up group sizes as it walks the list, and it creates a new title-only header item each
 * time it is asked for one. Checking a row writes following straight into the team object held in
 * mGroups, so getCurrentState returns the edited groups.
 */
package elreno.module.favorites;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.organization.RelatedOrgFavorite;
import com.melrera.elreno.fan360.organization.RelatedOrgFavoriteGroup;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import elreno.module.main.view.ElrenoViewHolder;
import elreno.view.UpdatableView;

public class RelatedOrgFavoriteGroupAdapter extends RecyclerView.Adapter<ElrenoViewHolder<RelatedOrgFavorite>> {
    /**
     * Any two distinct values work here; only ORG_TYPE is tested in onCreateViewHolder.
     */
    private static final int HEADER_TYPE = 77;
    private static final int ORG_TYPE = 78;

    private final List<RelatedOrgFavoriteGroup> mGroups;

    public RelatedOrgFavoriteGroupAdapter(List<RelatedOrgFavoriteGroup> groups) {
        mGroups = groups;
    }

    @Override
    public ElrenoViewHolder<RelatedOrgFavorite> onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // Team rows are built in code; every other view type inflates the header layout.
        if (viewType == ORG_TYPE) {
            LinearLayout row = new RelatedOrgFavoriteRow(context);
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return new ElrenoViewHolder<>(row, viewType);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.view_favorite_org_row_header, parent, false);
            return new ElrenoViewHolder<>(view, viewType);
        }
    }

    @Override
    public void onBindViewHolder(ElrenoViewHolder<RelatedOrgFavorite> holder, int position) {
        View view = holder.itemView;
        // Dispatches on the view's class, not the view type, so a header is filled in only if the
        // root of the header layout is a TextView.
        if (view instanceof TextView) {
            TextView header = (TextView) view;
            RelatedOrgFavorite item = getItem(position);
            header.setText(item.name);
        } else if (view instanceof RelatedOrgFavoriteRow) {
            holder.update(getItem(position));

            RelatedOrgFavoriteRow orgRow = (RelatedOrgFavoriteRow) holder.itemView;
            // The listener reads the holder's position when the checkbox changes, not when it is
            // bound, so it writes into whichever team the holder shows at that moment.
            orgRow.attachToListener((buttonView, isChecked) -> getItem(holder.getAdapterPosition()).following = isChecked);
        }
    }

    @Override
    public int getItemCount() {
        // For example, groups with 2 and 3 teams give 3 + 4 = 7 rows.
        return mGroups.stream().mapToInt(group -> group.teams.size() + 1).sum(); // Include the header as well
    }

    @Override
    public int getItemViewType(int position) {
        // An item with an empty or null id is shown as a header.
        return TextUtils.isEmpty(getItem(position).id) ? HEADER_TYPE : ORG_TYPE;
    }

    public List<RelatedOrgFavoriteGroup> getCurrentState() {
        return mGroups;
    }

    private RelatedOrgFavorite getItem(int position) {
        AtomicInteger index = new AtomicInteger();
        // The counter is an AtomicInteger because the lambda can only capture an effectively final
        // variable. Each group is first tested against the current offset; only groups that fail
        // the test are added to it. Example: with group sizes 2 and 3 (spans 3 and 4), position 5
        // fails the first group (5 < 3 is false, offset becomes 3) and matches the second (5 - 3 =
        // 2 < 4).
        Optional<RelatedOrgFavoriteGroup> groupOptional = mGroups.stream().filter(group -> isPositionInGroup(position - index.get(), group) || incrementCountByGroupSize(index, group)).findFirst(); // Get the group that contains this child, might be the list or the label

        if (!groupOptional.isPresent()) {
            // Reached only for a position at or beyond getItemCount.
            throw new IllegalStateException();
        }

        int groupRelativePosition = position - index.get();
        if (groupRelativePosition == 0) { // Should be the group's label
            // Relative position 0 is the header. A new item is built on every call, so nothing is
            // written back for headers.
            return new RelatedOrgFavorite(groupOptional.get().groupTitle);
        } else {
            // In the example above, relative position 2 gives teams.get(1), the second team of the
            // second group.
            return groupOptional.get().teams.get(groupRelativePosition - 1); // -1 to reposition from group relative to team relative
        }
    }

    private boolean incrementCountByGroupSize(AtomicInteger count, RelatedOrgFavoriteGroup group) {
        count.addAndGet(group.teams.size() + 1);
        return false; // Always false so the skipped group is not matched by the filter
    }

    private boolean isPositionInGroup(int groupRelativePosition, RelatedOrgFavoriteGroup group) {
        return groupRelativePosition < group.teams.size() + 1; // Not out of bounds of the teams + the label
    }

    /**
     * Team row: a name and a checkbox. A tap anywhere on the row toggles the checkbox, which fires
     * whatever change listener is attached.
     */
    private static class RelatedOrgFavoriteRow extends LinearLayout implements UpdatableView<RelatedOrgFavorite> {

        private final TextView mOrgText;
        private final CheckBox mCheckBox;

        public RelatedOrgFavoriteRow(Context context) {
            this(context, null);
        }

        public RelatedOrgFavoriteRow(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public RelatedOrgFavoriteRow(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            setBackgroundResource(R.drawable.default_touch_highlight);
            LayoutInflater.from(context).inflate(R.layout.view_favorite_org_row, this);
            int margin = context.getResources().getDimensionPixelSize(R.dimen.normal_view_margin);
            setPadding(margin, 0, margin, 0);

            mOrgText = findViewById(R.id.org);
            mCheckBox = findViewById(R.id.orgFavorite);

            // performClick toggles the checkbox and fires its change listener, just as a direct
            // tap on the box would.
            setOnClickListener(v -> mCheckBox.performClick());
        }

        @Override
        public void update(RelatedOrgFavorite subject) {
            mOrgText.setText(subject.name);
            // setChecked fires the listener attached at that moment if the state changes;
            // onBindViewHolder calls update before it attaches the new listener.
            mCheckBox.setChecked(subject.following);
        }

        public void attachToListener(CompoundButton.OnCheckedChangeListener listener) {
            mCheckBox.setOnCheckedChangeListener(listener);
        }
    }
}
