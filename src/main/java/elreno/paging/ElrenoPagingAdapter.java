package elreno.paging;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;

import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;

import elreno.module.main.ElrenoLogger;
import elreno.module.main.view.ElrenoViewHolder;

/**
 * Paged adapter for ViewDescriptor items. Subclasses only choose a layout for each view type.
 */
public abstract class ElrenoPagingAdapter<T extends ViewDescriptor> extends PagedListAdapter<T, ElrenoViewHolder<T>> {

    /**
     * Generates a diff callback that compares descriptors by id and by equality
     *
     * @return a callback interface to give to the paged list adapter
     */
    private static <T extends ViewDescriptor> DiffUtil.ItemCallback<T> generateCallback() {
        return new DiffUtil.ItemCallback<T>() {

            @Override
            public boolean areItemsTheSame(T oldInfo, T newInfo) {
                // Rows are the same item when their ids are equal. A null id on the old item
                // throws here.
                return oldInfo.id.equals(newInfo.id);
            }

            @Override
            public boolean areContentsTheSame(T oldInfo, T newInfo) {
                // Contents are compared with the descriptor's equals. If equals is not overridden,
                // this is identity, so every new instance rebinds.
                return oldInfo.equals(newInfo);
            }
        };
    }

    public ElrenoPagingAdapter() {
        super(ElrenoPagingAdapter.generateCallback());
    }

    @NonNull
    @Override
    public ElrenoViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutResource(viewType),
                parent, false);
        // The view type is 0 for every row unless a subclass overrides getItemViewType.
        return new ElrenoViewHolder<>(view, viewType);
    }

    @Override
    public void onBindViewHolder(ElrenoViewHolder<T> viewHolder, int position) {
        T item = null;
        try {
            // A ClassCastException is only logged. The row then keeps whatever it was last bound
            // to.
            item = getItem(position);
        } catch (ClassCastException ce) {
            ElrenoLogger.showDebugMessage(viewHolder.itemView.getContext(), ce);
        }
        // A null item skips binding entirely.
        if (item != null) {
            viewHolder.update(item);
        }
    }

    /**
     * This is where you put a case to return your layout you created. These layouts should be created
     * to work nicely and out of the way as this will be used by many functions without correct handling
     * your layout might be rendered at any time in many different offsets of the screen.
     * <p>
     * I recommend putting your view in a boundary with a background color to keep it bounded in a
     * space separate from the rest of the row. You don't want to expand with the {@link android.view.ViewGroup.LayoutParams#MATCH_PARENT}
     * in your layout as when one row expands all the rows will expand, which will cascade.
     * <p>
     * Please wrap any wrap content with a {@link android.widget.LinearLayout} this layout so the height of
     * the recycler view doesn't expand due to the way {@link androidx.recyclerview.widget.RecyclerView.ItemDecoration} works
     *
     * @param viewType the layout type to get
     * @return the layout resource to get
     */
    public abstract int getItemLayoutResource(int viewType);
}
