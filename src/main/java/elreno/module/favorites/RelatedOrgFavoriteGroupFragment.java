/*
 * One ViewPager page that lists the groups of a single level in a vertical RecyclerView.
 * newInstance puts the groups in the arguments bundle as a parcelable ArrayList, and
 * parseArguments reads them back. The adapter is attached in onActivityCreated, which relies on
 * onCreateView having created mRecycler first.
 */
package elreno.module.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.fan360.organization.RelatedOrgFavoriteGroup;

import java.util.ArrayList;
import java.util.List;

import elreno.module.BaseModuleFragment;

public class RelatedOrgFavoriteGroupFragment extends BaseModuleFragment {

    private static final String GROUPS_KEY = "groups";

    public static RelatedOrgFavoriteGroupFragment newInstance(List<RelatedOrgFavoriteGroup> groups) {
        RelatedOrgFavoriteGroupFragment fragment = new RelatedOrgFavoriteGroupFragment();
        Bundle arguments = new Bundle();
        // The Bundle needs an ArrayList: one is passed as it is, and any other List is copied into
        // a new ArrayList.
        arguments.putParcelableArrayList(GROUPS_KEY, groups instanceof ArrayList ? (ArrayList<RelatedOrgFavoriteGroup>) groups : new ArrayList<>(groups));

        fragment.setArguments(arguments);
        return fragment;
    }

    private List<RelatedOrgFavoriteGroup> mGroups;

    private RecyclerView mRecycler;

    @Override
    public void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);

        if (arguments != null && arguments.containsKey(GROUPS_KEY)) {
            // mGroups stays null when the arguments lack the key.
            mGroups = arguments.getParcelableArrayList(GROUPS_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecycler = new RecyclerView(getContext());
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        return mRecycler;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Checking rows in this adapter changes these group objects directly.
        RelatedOrgFavoriteGroupAdapter adapter = new RelatedOrgFavoriteGroupAdapter(mGroups);
        mRecycler.setAdapter(adapter);
    }
}
