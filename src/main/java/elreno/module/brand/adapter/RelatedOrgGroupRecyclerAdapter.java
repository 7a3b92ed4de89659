package elreno.module.brand.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler twin of RelatedOrgGroupSpinnerAdapter: header and org rows from the helper's flat list.
 * Tapping an org row reports its position through the helper.
 */
public final class RelatedOrgGroupRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RelatedOrgGroupAdapterHelper mAdapterHelper;

    public RelatedOrgGroupRecyclerAdapter(RelatedOrgGroupAdapterHelper adapterHelper) {
        mAdapterHelper = adapterHelper;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mAdapterHelper.getViewForType(parent.getContext(), viewType, null);
        // The helper builds rows in code, so they are given the list's full width here.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        if (viewType == RelatedOrgGroupAdapterHelper.ROW_TYPE) {
            view.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    mAdapterHelper.setSelectedItem(position);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        mAdapterHelper.updateViewForPosition(holder.itemView, position);
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapterHelper.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mAdapterHelper.getCount();
    }

    /**
     * Empties the helper, which the spinner adapter shares, and the list.
     */
    public void clear() {
        mAdapterHelper.clear();
        notifyDataSetChanged();
    }
}
