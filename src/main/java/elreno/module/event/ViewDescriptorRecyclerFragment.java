/*
 * Feeds a recycler list with view descriptors taken from a ViewDescriptorConfig and ties its video
 * cards to the fragment's visibility and lifecycle. Every incoming config passes through
 * parseDescriptorsFromWrapper, which builds the list, puts the hero card first, drops invalid
 * entries and remembers the result. The adapter contents and the change check therefore share the
 * last parsed list. One VideoScrollListener, created in onCreate, is shared by the scroll
 * callbacks, the layout callback and the adapter.
 */
package elreno.module.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.melrera.elreno.fan360.config.ViewDescriptorConfig;
import com.melrera.elreno.fan360.config.viewDescriptor.StatEventCardDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import elreno.module.video.VideoScrollListener;
import elreno.view.ElrenoRecyclerFragment;

public abstract class ViewDescriptorRecyclerFragment extends ElrenoRecyclerFragment<ViewDescriptorConfig, ElrenoDescribedViewAdapter> {

    /**
     * Last list returned by parseDescriptorsFromWrapper; hasContentChanged compares against it,
     * and every parse overwrites it.
     */
    private List<ViewDescriptor> mPreviousDescriptors;
    private VideoScrollListener mVideoScrollListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance; onCreateView and generateAdapter both use this same
        // object, so it must exist before either runs.
        mVideoScrollListener = new VideoScrollListener();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        addOnScrollListener(mVideoScrollListener);

        return view;
    }

    @Override
    protected void addDataToAdapter(ElrenoDescribedViewAdapter adapter, ViewDescriptorConfig data) {
        adapter.addAll(parseDescriptorsFromWrapper(data));
    }

    @Override
    protected ElrenoDescribedViewAdapter generateAdapter(ViewDescriptorConfig data) {
        View view = getRecyclerView();

        //video bounds are set up whenever the recycler view is laid out
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            mVideoScrollListener.setupBounds(view);
        });

        // The adapter gets the shared scroll listener, and parsing here also records the list in
        // mPreviousDescriptors for later change checks.
        return new ElrenoDescribedViewAdapter(getContext(), mVideoScrollListener, parseDescriptorsFromWrapper(data));
    }

    /**
     * Returns an empty list for a null config. Otherwise it works on the config's own
     * viewDescriptors list, so the hero insert and the removals below change that list in place.
     */
    private List<ViewDescriptor> parseDescriptorsFromWrapper(ViewDescriptorConfig config) {
        if (config == null) {
            return new ArrayList<>();
        }

        List<ViewDescriptor> descriptorList = config.viewDescriptors != null ? config.viewDescriptors : new ArrayList<>();
        if (descriptorList != null) {
            StatEventCardDescriptor statEventCardDescriptor = config.heroDescriptor;
            if (statEventCardDescriptor != null) {
                // The hero card goes to index 0, ahead of every other descriptor, before the
                // validity filter runs, so an invalid hero is dropped as well.
                descriptorList.add(0, statEventCardDescriptor);
            }

            // Walks from the end so that removing an index doesn't shift entries not yet visited.
            // Example: [hero, A invalid, B] keeps B at 2, removes A at 1 and keeps hero at 0,
            // leaving [hero, B].
            for (int i = descriptorList.size() - 1; i >= 0; i--) {
                ViewDescriptor descriptor = descriptorList.get(i);
                if (descriptor == null || !descriptor.hasValidData()) {
                    descriptorList.remove(i);
                }
            }
        }

        mPreviousDescriptors = descriptorList;

        return descriptorList;
    }

    @Override
    protected boolean hasContentChanged(Response<ViewDescriptorConfig> response) {
        // Read before parsing, because parsing the response replaces mPreviousDescriptors with the
        // new list.
        List<ViewDescriptor> oldDescriptors = mPreviousDescriptors;
        List<ViewDescriptor> newDescriptors = parseDescriptorsFromWrapper(response.body());

        //An empty response is not treated as a change
        if (newDescriptors.size() == 0) {
            // mPreviousDescriptors already holds the empty list here, so the next non-empty
            // response differs in size and counts as changed.
            return false;
        }

        //If the number of descriptors differs the content has changed without looping
        if (oldDescriptors == null || oldDescriptors.size() != newDescriptors.size()) {
            return true;
        }

        //If the same number of descriptor exist, loop through and compare content
        for (int i = 0; i < oldDescriptors.size(); i++) {
            // Compares item i of the old list with item i of the new one, so both lists must be in
            // the same order; the first differing pair ends the loop.
            if (oldDescriptors.get(i).hasContentChanged(newDescriptors.get(i))) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void refreshOnVisible(boolean isVisible) {
        super.refreshOnVisible(isVisible);

        // Visibility can change before the recycler view or adapter exist; in that case only the
        // base handling runs.
        if (getRecyclerView() == null || getAdapter() == null) {
            return;
        }

        if (isVisible) {
            getAdapter().setupVideos();
        } else {
            getAdapter().pauseVideos();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getAdapter() != null) {
            // Videos are released on every stop; onResume sets them up again.
            getAdapter().releaseVideos();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Videos are set up again only when the fragment is marked as visible to the user,
        // matching what refreshOnVisible does for a visible fragment.
        if (getUserVisibleHint()
                && getRecyclerView() != null
                && getAdapter() != null) {
            getAdapter().setupVideos();
        }
    }
}
