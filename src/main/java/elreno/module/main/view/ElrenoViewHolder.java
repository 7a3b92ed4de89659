/*
 * Holds a RecyclerView row together with its view type and forwards bound data to the item view:
 * an ElrenoCardView gets setData, an UpdatableView gets update, and any other view ignores it.
 */
package elreno.module.main.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import elreno.view.UpdatableView;
import elreno.view.googleCard.ElrenoCardView;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ElrenoViewHolder<T> extends RecyclerView.ViewHolder {

    private final int mType;

    public ElrenoViewHolder(View itemView, int type) {
        super(itemView);

        mType = type;
    }

    public int getType() {
        return mType;
    }

    @SuppressWarnings("UnusedParameters")
    public void update(T data) {
        // ElrenoCardView is checked first, so a view that is both types only receives setData.
        if (itemView != null && itemView instanceof ElrenoCardView) {
            ((ElrenoCardView) itemView).setData(data);
        } else if (itemView != null && itemView instanceof UpdatableView) {
            ((UpdatableView) itemView).update(data);
        }
    }
}
