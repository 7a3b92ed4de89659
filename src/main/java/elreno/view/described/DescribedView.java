package elreno.view.described;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;

/**
 * Base of every view the server describes with a ViewDescriptor. A vertical LinearLayout, so a
 * sponsor ribbon added by the list ends up below the content.
 *
 * @param <T> the descriptor the view shows
 */
public abstract class DescribedView<T extends ViewDescriptor> extends LinearLayout {

    public DescribedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public abstract void init(T descriptor);

    /**
     * Whether the list may add a sponsor ribbon below this view.
     */
    public boolean supportsSponsorRibbon() {
        return true;
    }

    public void showDescribedView() {
        setVisibility(VISIBLE);
    }

    /**
     * Hidden views also measure to nothing, since a RecyclerView still lays out GONE item views.
     */
    public void hideDescribedView() {
        setVisibility(GONE);
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getVisibility() == GONE) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
