/*
 * Feeds a RecyclerView from a list of ViewDescriptor items, building each row's view from the
 * item's ViewType and binding it by handing the descriptor to a DescribedView. The ViewType
 * ordinal serves as the RecyclerView view type, and onCreateViewHolder maps it back to the enum;
 * when it cannot, the row gets a one-pixel blank view. Views that host their own lists share one
 * RecycledViewPool per ViewType. Video rows are tracked in a set from attach until recycle, so the
 * host can pause, release or set up every tracked player at once. While attached, a video row can
 * also be registered with the VideoScrollListener for autoplay.
 */
package elreno.module.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import elreno.module.main.view.ElrenoViewHolder;
import elreno.module.video.ElrenoExoPlayerHelper;
import elreno.module.video.ElrenoVideoViewListener;
import elreno.module.video.VideoScrollListener;
import elreno.util.ViewDescriptorUtils;
import elreno.view.SharedRecyclerViewPool;
import elreno.view.ElrenoRecyclerAdapter;
import elreno.view.described.DescribedView;
import elreno.view.described.ElrenoRecyclerAnimateUpAnimationIMPL;
import elreno.view.listeners.ViewViewportScrollListener;
import elreno.view.sponsor.SponsorRibbonView;

public class ElrenoDescribedViewAdapter extends ElrenoRecyclerAdapter<ViewDescriptor, ElrenoViewHolder> implements AdapterViewVisibilityCallback {

    private static final int SPONSOR_RIBBON_ID = R.id.sponsorRibbonView;

    private final Context mContext;

    private ViewViewportScrollListener mViewVisibilityScrollListener;
    private VideoScrollListener mVideoScrollListener;
    /**
     * Video rows are added in onViewAttachedToWindow and removed only in onViewRecycled. A row
     * that is detached but not yet recycled stays here, so pauseVideos, releaseVideos and
     * setupVideos still reach it.
     */
    private Set<ElrenoVideoViewListener> mVideoListeners;
    /**
     * One pool per ViewType, created lazily by getRecyclerPoolForView and kept for this adapter's
     * lifetime. Rows of the same type therefore reuse each other's nested child views.
     */
    private Map<ViewType, RecyclerView.RecycledViewPool> mRecyclerViewPoolMap = new HashMap<>();

    public ElrenoDescribedViewAdapter(Context context, @NonNull VideoScrollListener videoScrollListener, List<ViewDescriptor> items) {
        super(items);
        mVideoListeners = new HashSet<>();
        mContext = context;
        mVideoScrollListener = videoScrollListener;
        // The entry animation is installed only when a non-null context was supplied.
        if (mContext != null) {
            setElrenoAdapterAnimation(new ElrenoRecyclerAnimateUpAnimationIMPL(context));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // A new listener is made on each attach and removed on detach. Before the first attach it
        // is null, which containerVisible and containerHidden check for.
        mViewVisibilityScrollListener = new ViewViewportScrollListener();
        recyclerView.addOnScrollListener(mViewVisibilityScrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        recyclerView.removeOnScrollListener(mViewVisibilityScrollListener);
    }

    @Override
    public ElrenoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        Context context = parent.getContext();

        try {
            // getItemViewType returns Integer.MIN_VALUE for an item without a type. Indexing
            // values() with it throws ArrayIndexOutOfBoundsException, which is caught below, so
            // that row gets the blank fallback view.
            ViewType enumType = ViewType.values()[viewType];
            if (enumType != null) {
                view = ViewDescriptorUtils.generateDescribedViewForType(mContext, enumType);
                if (view != null) {
                    // Rows that host their own list get the pool for their ViewType, so every row
                    // of one type draws child views from the same pool.
                    if (view instanceof SharedRecyclerViewPool) {
                        RecyclerView.RecycledViewPool pool = getRecyclerPoolForView(enumType);
                        ((SharedRecyclerViewPool) view).setRecycledViewPool(pool);
                    }

                    ViewDescriptorUtils.setupViewForVisibilityListening(view);

                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    return new ElrenoViewHolder(view, viewType);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // No need to do anything here, it's already handled below.
        }

        // Return an empty view
        view = new View(context);
        // The placeholder keeps full width but a height of 1 pixel, so an unknown type takes up
        // almost no space.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        return new ElrenoViewHolder(view, viewType);
    }

    private RecyclerView.RecycledViewPool getRecyclerPoolForView(ViewType enumType) {

        if (!mRecyclerViewPoolMap.containsKey(enumType)) {
            mRecyclerViewPoolMap.put(enumType, new RecyclerView.RecycledViewPool());
        }

        return mRecyclerViewPoolMap.get(enumType);
    }

    @Override
    public void onBindViewHolder(ElrenoViewHolder holder, int position) {
        ViewDescriptor descriptor = getItem(position);

        // Binding is skipped for placeholder views and for items with no type. Those rows still
        // get their margins set below.
        if (descriptor != null && descriptor.type != null && holder.itemView instanceof DescribedView) {
            DescribedView describedView = (DescribedView) holder.itemView;
            describedView.init(descriptor);
            if (describedView.supportsSponsorRibbon()) {
                // The ribbon is appended as the last child, so only that child is checked. With a
                // sponsor, a last child whose id is not the ribbon id gets a new ribbon appended,
                // and an existing SponsorRibbonView is updated in place. Without a sponsor, an
                // existing ribbon is removed. A view with no children gets no ribbon.
                View sponsorRibbonView = describedView.getChildAt(describedView.getChildCount() - 1);
                if (descriptor.sponsor != null) {
                    // Records which row type carries the sponsor before the ribbon is built or
                    // updated from it.
                    descriptor.sponsor.parentViewType = descriptor.type;
                    if (sponsorRibbonView != null && sponsorRibbonView.getId() != SPONSOR_RIBBON_ID) {
                        sponsorRibbonView = ViewDescriptorUtils.generateSponsorRibbon(mContext, descriptor.sponsor);
                        sponsorRibbonView.setId(SPONSOR_RIBBON_ID);
                        describedView.addView(sponsorRibbonView, describedView.getChildCount());
                    } else if ((sponsorRibbonView instanceof SponsorRibbonView)) {
                        ((SponsorRibbonView) sponsorRibbonView).update(descriptor.sponsor);
                    }
                } else if (sponsorRibbonView != null && sponsorRibbonView.getId() == SPONSOR_RIBBON_ID) {
                    describedView.removeView(sponsorRibbonView);
                }
            }
        }

        // The last row gets a bottom margin of dock_size. Other rows get fresh MarginLayoutParams
        // built through the plain LayoutParams constructor, which keeps width and height but
        // zeroes the margins. This clears a margin left over from when a recycled holder was the
        // last row.
        if (position == getItemCount() - 1) {
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(holder.itemView.getLayoutParams());
            marginLayoutParams.bottomMargin = holder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dock_size);
            holder.itemView.setLayoutParams(marginLayoutParams);
        } else {
            holder.itemView.setLayoutParams(new ViewGroup.MarginLayoutParams(holder.itemView.getLayoutParams()));
        }
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from the String hash of the descriptor id; an item without an id reports
        // NO_ID.
        String id = getItem(position).id;
        if (id != null) {
            return id.hashCode();
        } else {
            return RecyclerView.NO_ID;
        }
    }

    @Override
    public int getItemViewType(int position) {
        ViewDescriptor item = getItem(position);

        if (item != null && item.type != null) {
            // onCreateViewHolder turns this ordinal back into the enum through ViewType.values().
            // MIN_VALUE marks a null or untyped item and leads to the blank row.
            return item.type.ordinal();
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public void onViewDetachedFromWindow(ElrenoViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder.itemView instanceof ElrenoVideoViewListener) {
            ElrenoVideoViewListener itemView = (ElrenoVideoViewListener) holder.itemView;
            // Pauses playback and drops the view from scroll-driven autoplay, but leaves it in
            // mVideoListeners until it is recycled.
            itemView.onPause();
            mVideoScrollListener.removeVideo(itemView);
        }
    }

    @Override
    public void onViewAttachedToWindow(ElrenoViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (holder.itemView instanceof ElrenoVideoViewListener) {
            ElrenoVideoViewListener videoView = (ElrenoVideoViewListener) holder.itemView;
            mVideoListeners.add(videoView);
            // setupPlayer is called here for its effect on every attach. The view joins
            // scroll-driven autoplay only if that call returned a player and autoplay is allowed
            // for this context.
            if (((ElrenoVideoViewListener) holder.itemView).setupPlayer() != null && ElrenoExoPlayerHelper.shouldAutoPlay(mContext)) {
                mVideoScrollListener.addVideo(videoView);
            }
        }
    }

    @Override
    public void onViewRecycled(ElrenoViewHolder holder) {
        if (holder.itemView instanceof ElrenoVideoViewListener) {
            ElrenoVideoViewListener videoView = (ElrenoVideoViewListener) holder.itemView;
            // Releases the player before the holder is reused for another item; it is set up again
            // on the next attach.
            videoView.releasePlayer();
            mVideoListeners.remove(videoView);
        }
        super.onViewRecycled(holder);
    }

    public void pauseVideos() {
        for (ElrenoVideoViewListener listener : mVideoListeners) {
            listener.onPause();
        }
    }

    public void releaseVideos() {
        for (ElrenoVideoViewListener listener : mVideoListeners) {
            listener.releasePlayer();
        }
    }

    public void setupVideos() {
        for (ElrenoVideoViewListener listener : mVideoListeners) {
            listener.setupPlayer();
        }
        // Once every tracked player is set up again, the scroll listener is asked to start the
        // latest visible video.
        mVideoScrollListener.playLatestVisibleVideo(true);
    }

    @Override
    public void containerVisible(RecyclerView listView) {
        // Forwards only after the adapter has been attached and the visibility listener exists.
        if (mViewVisibilityScrollListener != null) {
            mViewVisibilityScrollListener.containerVisible(listView);
        }
    }

    @Override
    public void containerHidden(RecyclerView listView) {
        if (mViewVisibilityScrollListener != null) {
            mViewVisibilityScrollListener.containerHidden(listView);
        }
    }
}
