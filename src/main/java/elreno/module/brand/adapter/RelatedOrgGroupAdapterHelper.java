/*
 * Flattens a list of org groups into one position-indexed list that both the recycler and spinner
 * adapters read. A group with a parentId contributes a null placeholder, shown as its header,
 * followed by its children. A group without one contributes only its children. Header positions
 * are mapped back to their groups, so a header can get its text. Row views are built or reused per
 * view type and filled per position. A selection reported by an adapter is forwarded to the
 * registered listener.
 */
package elreno.module.brand.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melrera.elreno.fan360.organization.RelatedOrg;
import com.melrera.elreno.fan360.organization.RelatedOrgListDisplayGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public final class RelatedOrgGroupAdapterHelper {

    /**
     * View types returned by getItemViewType; a position is a header exactly when its flat-list
     * entry is null.
     */
    public static final int HEADER_TYPE = 0;
    public static final int ROW_TYPE = 1;

    /**
     * Children of all groups in order, with a null placeholder before the children of each group
     * that has a parentId.
     */
    @NonNull
    private List<RelatedOrg> mFlatList;
    /**
     * Maps the flat-list position of each null placeholder to its group.
     */
    private SparseArray<RelatedOrgListDisplayGroup> mHeaderIndexMap;
    private List<RelatedOrgListDisplayGroup> mValues;
    private RelatedOrgSelectedListener mRelatedOrgSelectedListener;

    public RelatedOrgGroupAdapterHelper(List<RelatedOrgListDisplayGroup> orgDisplayGroups) {
        setData(orgDisplayGroups);
    }

    // A null entry at the front marks the group's header row
    @NonNull
    private List<RelatedOrg> convertToTeamList(RelatedOrgListDisplayGroup group) {
        // Copies the children, so inserting the placeholder leaves the group's own list unchanged.
        List<RelatedOrg> relatedOrgList = new ArrayList<>(group.getChildren());
        // Groups without a parentId add only their children, so no header row appears for them.
        if (group.parentId != null) {
            relatedOrgList.add(0, null);
        }
        return relatedOrgList;
    }

    @Nullable
    public RelatedOrgListDisplayGroup getHeader(int position) {
        // Returns null for any position that is not a header.
        return mHeaderIndexMap.get(position);
    }

    public int getCount() {
        return mFlatList.size();
    }

    @Nullable
    public RelatedOrg getItem(int position) {
        return mFlatList.get(position);
    }

    public int getItemViewType(int position) {
        RelatedOrg relatedOrg = getItem(position);
        if (relatedOrg == null) {
            return HEADER_TYPE;
        } else {
            return ROW_TYPE;
        }
    }

    @NonNull
    public View getViewForType(Context context, int itemViewType, @Nullable View convertView) {
        if (itemViewType == ROW_TYPE) {
            // A recycled view is reused only if it already has the class for the requested type.
            // Otherwise a new one is built, and an unknown type gets a blank View.
            boolean convertViewIsValid = convertView != null && convertView instanceof RelatedOrgRowView;
            return convertViewIsValid ? (RelatedOrgRowView) convertView : new RelatedOrgRowView(context);
        } else if (itemViewType == HEADER_TYPE) {
            boolean convertViewIsValid = convertView != null && convertView instanceof RelatedOrgHeaderRow;
            return convertViewIsValid ? (RelatedOrgHeaderRow) convertView : new RelatedOrgHeaderRow(context);
        }
        return new View(context);
    }

    public void updateViewForPosition(View convertView, int position) {
        if (convertView instanceof RelatedOrgRowView) {
            RelatedOrg item = getItem(position);
            ((RelatedOrgRowView) convertView).update(item);
        } else if (convertView instanceof RelatedOrgHeaderRow) {
            RelatedOrgListDisplayGroup header = getHeader(position);
            // Header text prefers orgListHeader and falls back to parentName when that is null or
            // empty.
            String text = TextUtils.isEmpty(header.orgListHeader) ? header.parentName : header.orgListHeader;
            ((RelatedOrgHeaderRow) convertView).update(text);
        }
    }

    public void setSelectedItem(int selected) {
        // Requires a listener set through setRelatedOrgSelectedListener first; the fragment sets
        // itself right after construction.
        mRelatedOrgSelectedListener.onRelatedOrgSelected(selected);
    }

    public void setRelatedOrgSelectedListener(RelatedOrgSelectedListener relatedOrgSelectedListener) {
        mRelatedOrgSelectedListener = relatedOrgSelectedListener;
    }

    public int indexOf(RelatedOrg selected) {
        // Returns -1 when the org is not in the flat list; positions include the header
        // placeholders.
        return mFlatList.indexOf(selected);
    }

    public void setData(List<RelatedOrgListDisplayGroup> orgDisplayGroups) {
        mValues = orgDisplayGroups;
        // Example: groups A (parentId set, children x, y), B (no parentId, child z) and C
        // (parentId set, child w) give [null, x, y, z, null, w].
        mFlatList = orgDisplayGroups.stream()
            .map(this::convertToTeamList)
            .flatMap(Collection::stream)
            .collect(Collectors.toList());

        // The header map is rebuilt after every data change because header positions shift.
        initializeHeaderIndexMapping();
    }

    // Maps each header position in the flat list to its group, in order
    private void initializeHeaderIndexMapping() {
        mHeaderIndexMap = new SparseArray<>();
        // For the setData example, headerGroups is [A, C] and the map becomes 0 to A and 4 to C.
        // mHeaderIndexMap.size() serves as the running count of headers already placed.
        List<RelatedOrgListDisplayGroup> headerGroups = mValues.stream()
            .filter(group -> group.parentId != null)
            .collect(Collectors.toList());
        // The n-th null found maps to the n-th group with a parentId, so in the example above 0
        // maps to A and 3 maps to B.
        IntStream.range(0, mFlatList.size())
            .filter(index -> mFlatList.get(index) == null)
            .boxed()
            .forEach(index -> mHeaderIndexMap.put(index, headerGroups.get(mHeaderIndexMap.size())));
    }

    public void clear() {
        // Empties the list object passed to setData itself, so any caller holding that same list
        // sees it emptied too.
        mValues.clear();
        mFlatList.clear();
        mHeaderIndexMap.clear();
    }
}
