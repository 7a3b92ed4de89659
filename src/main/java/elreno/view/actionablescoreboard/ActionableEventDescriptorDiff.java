package elreno.view.actionablescoreboard;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.melrera.elreno.fan360.config.viewDescriptor.ActionableEventDescriptor;

import java.util.Objects;

/**
 * The same event has the same id; its card is unchanged when the two descriptors are equal.
 */
public class ActionableEventDescriptorDiff extends DiffUtil.ItemCallback<ActionableEventDescriptor> {

    @Override
    public boolean areItemsTheSame(@NonNull ActionableEventDescriptor oldItem, @NonNull ActionableEventDescriptor newItem) {
        return Objects.equals(oldItem.id, newItem.id);
    }

    @Override
    public boolean areContentsTheSame(@NonNull ActionableEventDescriptor oldItem, @NonNull ActionableEventDescriptor newItem) {
        return oldItem.equals(newItem);
    }
}
