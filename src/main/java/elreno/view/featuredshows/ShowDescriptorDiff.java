package elreno.view.featuredshows;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.melrera.elreno.fan360.config.ShowDescriptor;

import java.util.Objects;

/**
 * The same show has the same id; its card is unchanged when the two descriptors are equal.
 */
public class ShowDescriptorDiff extends DiffUtil.ItemCallback<ShowDescriptor> {

    @Override
    public boolean areItemsTheSame(@NonNull ShowDescriptor oldItem, @NonNull ShowDescriptor newItem) {
        return Objects.equals(oldItem.id, newItem.id);
    }

    @Override
    public boolean areContentsTheSame(@NonNull ShowDescriptor oldItem, @NonNull ShowDescriptor newItem) {
        return oldItem.equals(newItem);
    }
}
