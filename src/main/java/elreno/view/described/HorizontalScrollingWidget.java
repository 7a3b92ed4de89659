package elreno.view.described;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.TitleProvider;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;

import java.util.ArrayList;
import java.util.List;

import elreno.view.DescribedViewHeader;
import elreno.view.RecyclerViewDots;
import elreno.view.SharedRecyclerViewPool;

/**
 * A header above a horizontal list, with optional page dots. The first swipe and reaching the end
 * of the list are each reported once.
 *
 * @param <T> the descriptor of the whole widget
 */
public abstract class HorizontalScrollingWidget<T extends ViewDescriptor> extends DescribedView<T> implements SharedRecyclerViewPool {

    protected T mDescriptor;
    protected RecyclerView mRecyclerView;
    private final DescribedViewHeader mHeaderView;
    private final RecyclerViewDots mDots;
    private boolean mSwipeReported;
    private boolean mSwipeEndReported;

    public HorizontalScrollingWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getLayoutInflater().inflate(getHorizontalScrollingLayout(), this);

        mHeaderView = findViewById(R.id.horizontalScrollingHeader);
        mDots = findViewById(R.id.horizontalScrollingDots);
        mRecyclerView = findViewById(R.id.horizontalScrollingRecyclerView);
        mRecyclerView.setLayoutManager(getLayoutManager(context));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !mSwipeReported) {
                    mSwipeReported = true;
                    sendSwipeGAEvent();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dx > 0 && !mSwipeEndReported && !recyclerView.canScrollHorizontally(1)) {
                    mSwipeEndReported = true;
                    sendSwipeEndGAEvent();
                }
            }
        });
    }

    /**
     * The layout inflated into this view. It must hold a RecyclerView with id
     * horizontalScrollingRecyclerView; the header and the dots are optional.
     */
    protected int getHorizontalScrollingLayout() {
        return R.layout.horizontal_scrolling_widget;
    }

    protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    }

    public DescribedViewHeader getHeaderView() {
        return mHeaderView;
    }

    /**
     * Fills the header from a descriptor that provides a title.
     */
    protected void setUpHeader(T descriptor) {
        if (mHeaderView != null && descriptor instanceof TitleProvider) {
            mHeaderView.init((TitleProvider) descriptor);
        }
    }

    /**
     * A copy of the list without null entries and entries without valid data.
     */
    protected <E extends ViewDescriptor> List<E> cleanDescriptorList(List<E> descriptors) {
        List<E> cleaned = new ArrayList<>();
        if (descriptors != null) {
            for (E descriptor : descriptors) {
                if (descriptor != null && descriptor.hasValidData()) {
                    cleaned.add(descriptor);
                }
            }
        }
        return cleaned;
    }

    protected void initDots(int itemCount) {
        if (mDots != null) {
            mDots.setVisibility(VISIBLE);
            mDots.init(itemCount, mRecyclerView);
        }
    }

    @Override
    public void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        mRecyclerView.setRecycledViewPool(pool);
    }

    protected abstract void sendSwipeGAEvent();

    protected abstract void sendSwipeEndGAEvent();
}
