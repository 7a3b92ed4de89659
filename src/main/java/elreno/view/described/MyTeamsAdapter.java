/*
 * Recycler adapter that builds a new MyTeamView for each holder and binds followed-team
 * descriptors to it. Before binding, it stamps each descriptor with the adapter-wide editable
 * flag.
 */
package elreno.view.described;

import android.view.ViewGroup;

import com.melrera.elreno.fan360.config.viewDescriptor.FollowedTeamDescriptor;

import java.util.List;

import elreno.module.main.view.ElrenoViewHolder;
import elreno.view.ElrenoRecyclerAdapter;

public class MyTeamsAdapter extends ElrenoRecyclerAdapter<FollowedTeamDescriptor, ElrenoViewHolder<FollowedTeamDescriptor>> {

    /**
     * Set only in the constructor, so it stays fixed for the adapter's lifetime.
     */
    private boolean mIsEditable;

    public MyTeamsAdapter(List<FollowedTeamDescriptor> teams, boolean isEditable) {
        super(teams);
        mIsEditable = isEditable;
    }

    @Override
    public ElrenoViewHolder<FollowedTeamDescriptor> onCreateViewHolder(ViewGroup parent, int position) {
        MyTeamView view = new MyTeamView(parent.getContext());
        return new ElrenoViewHolder<>(view, position);
    }

    @Override
    public void onBindViewHolder(ElrenoViewHolder<FollowedTeamDescriptor> holder, int position) {
        FollowedTeamDescriptor descriptor = getItem(position);
        if (descriptor != null) {
            // This writes into the shared descriptor object so that MyTeamView.update sees the
            // adapter's setting rather than the descriptor's own value. A null item is skipped,
            // and the holder keeps its previous contents.
            descriptor.isEditable = mIsEditable;
            holder.update(descriptor);
        }
    }
}
