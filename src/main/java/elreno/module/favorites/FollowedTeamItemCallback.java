/*
 * Decides, for a RecyclerView diff, that two followed-team descriptors are the same item when
 * their ids are equal, and that their content is unchanged when their followsString texts are
 * equal, with two nulls counting as equal.
 */
package elreno.module.favorites;

import androidx.recyclerview.widget.DiffUtil;

import com.melrera.elreno.fan360.config.viewDescriptor.FollowedTeamDescriptor;

public class FollowedTeamItemCallback extends DiffUtil.ItemCallback<FollowedTeamDescriptor> {

    @Override
    public boolean areItemsTheSame(FollowedTeamDescriptor oldItem, FollowedTeamDescriptor newItem) {
        return oldItem.id.equals(newItem.id);
    }

    @Override
    public boolean areContentsTheSame(FollowedTeamDescriptor oldItem, FollowedTeamDescriptor newItem) {
        if (oldItem.followsString != null) {
            return oldItem.followsString.equals(newItem.followsString);
        }

        return newItem.followsString == null;
    }
}
