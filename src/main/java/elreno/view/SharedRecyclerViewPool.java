package elreno.view;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holding a nested list whose recycled views are shared with the other views of the same
 * type.
 */
public interface SharedRecyclerViewPool {
    void setRecycledViewPool(RecyclerView.RecycledViewPool pool);
}
