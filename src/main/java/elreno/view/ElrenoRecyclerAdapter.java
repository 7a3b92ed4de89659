package elreno.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter backed by its own copy of a list. Adding and clearing do not notify the
 * RecyclerView: callers notify (or dispatch a diff) once they are done changing the data.
 */
public abstract class ElrenoRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Animates an item view the first time its position is shown.
     */
    public interface ElrenoAdapterAnimation {
        void animate(View itemView, int position);
    }

    private final List<T> mData;
    private ElrenoAdapterAnimation mAnimation;
    private int mLastAnimatedPosition = -1;

    /**
     * The items go in through addAll, so a subclass that keeps its own view of the data (as the
     * schedule's date rows) builds it from the first list too.
     */
    public ElrenoRecyclerAdapter(List<T> items) {
        mData = new ArrayList<>();
        addAll(items);
    }

    public void setElrenoAdapterAnimation(ElrenoAdapterAnimation animation) {
        mAnimation = animation;
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * Returns null for a position outside the data, e.g. RecyclerView.NO_POSITION.
     */
    public T getItem(int position) {
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    public boolean addAll(Collection<? extends T> collection) {
        return collection != null && mData.addAll(collection);
    }

    public boolean addAll(int index, Collection<? extends T> collection) {
        return collection != null && mData.addAll(index, collection);
    }

    public void clear() {
        mData.clear();
        mLastAnimatedPosition = -1;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();
        // Only positions past the furthest one shown so far are animated, so scrolling back does
        // not replay the animation.
        if (mAnimation != null && position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
            mAnimation.animate(holder.itemView, position);
        }
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        super.onViewDetachedFromWindow(holder);
        if (mAnimation != null) {
            holder.itemView.clearAnimation();
        }
    }
}
