package elreno.view.described;

import androidx.recyclerview.widget.DiffUtil;

import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;

import java.util.List;
import java.util.Objects;

/**
 * Diff of two lists of a horizontal widget: the same item has the same id, and its content is
 * unchanged when the two descriptors are equal.
 */
public class HorizontalScrollDiffCallback<E extends ViewDescriptor> extends DiffUtil.Callback {

    private final List<E> mOldList;
    private final List<E> mNewList;

    public HorizontalScrollDiffCallback(List<E> oldList, List<E> newList) {
        mOldList = oldList;
        mNewList = newList;
    }

    @Override
    public int getOldListSize() {
        return mOldList == null ? 0 : mOldList.size();
    }

    @Override
    public int getNewListSize() {
        return mNewList == null ? 0 : mNewList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return Objects.equals(mOldList.get(oldItemPosition).id, mNewList.get(newItemPosition).id);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return Objects.equals(mOldList.get(oldItemPosition), mNewList.get(newItemPosition));
    }
}
