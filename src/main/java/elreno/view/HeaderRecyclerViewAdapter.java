package elreno.view;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The first HEADER_COUNT adapter positions are headers. Body positions are not shifted, so with 2
 * headers the first body item is position 2.
 */
public abstract class HeaderRecyclerViewAdapter<K, T extends RecyclerView.ViewHolder> extends ListAdapter<K, T> {

    private final int HEADER_COUNT;
    /**
     * getBodyViewType must never return this value, or body items are created and bound as
     * headers.
     */
    private static final int HEADER_VIEW_TYPE = R.id.elreno_recycler_header_type;

    public HeaderRecyclerViewAdapter(int numHeaders, DiffUtil.ItemCallback<K> diffUtilCallback) {
        super(diffUtilCallback);
        HEADER_COUNT = numHeaders;
    }

    @NonNull
    @Override
    public final T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW_TYPE) {
            return onCreateHeaderViewHolder(parent, viewType);
        }

        return onCreateBodyViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(@NonNull T holder, int position) {
        // Binding is routed by position, through the same rule getItemViewType uses.
        int viewType = getItemViewType(position);
        if (viewType == HEADER_VIEW_TYPE) {
            onBindHeaderViewHolder(holder, position);
        }
        else {
            onBindBodyViewHolder(holder, position);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        if (position < HEADER_COUNT) {
            return HEADER_VIEW_TYPE;
        }

        return getBodyViewType(position);
    }

    @Override
    public final long getItemId(int position) {
        // When stable ids are enabled, header ids and body ids must not collide.
        if (position < HEADER_COUNT) {
            return getHeaderItemId(position);
        }

        return getBodyItemId(position);
    }

    /**
     * @param position The adapter position of the body item.
     * @return The stable id for the object in this position.
     */
    public abstract long getBodyItemId(int position);

    /**
     * @param position The adapter position of the header item.
     * @return The stable id presented by this position.
     */
    public abstract long getHeaderItemId(int position);

    /**
     * The view type of the body of this list.
     *
     * @param position The adapter position of the body item.
     * @return The view type for the item in this position.
     * @see {@link #getItemViewType} and {@link RecyclerView#getItemViewType(int)}
     */
    public abstract int getBodyViewType(int position);

    /**
     * Create a viewholder for the header content.
     *
     * @param parent   The view group that will hold this view.
     * @param viewType The type of view for you to inflate.
     * @return A viewholder for header content.
     */
    public abstract T onCreateHeaderViewHolder(@NonNull ViewGroup parent, int viewType);

    /**
     * Create a viewholder for the body content.
     *
     * @param parent   The view group that will hold this view.
     * @param viewType The type of view for you to inflate.
     * @return A viewholder for body content.
     */
    public abstract T onCreateBodyViewHolder(@NonNull ViewGroup parent, int viewType);

    /**
     * Bind a header item.
     *
     * @param holder   The view holder containing the view that will be used.
     * @param position The adapter position of the header item.
     */
    public abstract void onBindHeaderViewHolder(@NonNull T holder, int position);

    /**
     * Bind a body item.
     *
     * @param holder   The view holder containing the view that will be used.
     * @param position The adapter position of the body item.
     */
    public abstract void onBindBodyViewHolder(@NonNull T holder, int position);

    /**
     * Copy a list and insert one null placeholder at the front for each header.
     *
     * @param list The data set.
     * @param <D>  Any value.
     * @return A copy of the list with the header placeholders prepended.
     */
    private <D> List<D> wrapListWithNullsForHeaders(List<D> list) {
        // A null list is treated as empty, so submitList(null) clears the body and keeps the
        // headers.
        List<D> wrapList = list == null ? new ArrayList<>() : new ArrayList<>(list);

        for (int i = 0; i < HEADER_COUNT; i++) {
            // Each insert at index 0 adds one placeholder. With 2 headers, [a, b] becomes [null,
            // null, a, b], so the DiffUtil callback must accept null items.
            wrapList.add(0, null);
        }

        return wrapList;
    }

    /**
     * Submit a list with support for headers.
     *
     * @param list The fresh dataset to be displayed.
     */
    @SuppressWarnings("UnnecessarilyQualifiedInnerClassAccess")
    @Override
    public void submitList(@Nullable List<K> list) {
        // The stored list includes the placeholders, which keeps getItem(position) aligned with
        // adapter positions.
        super.submitList(wrapListWithNullsForHeaders(list));
    }
}
