/*
 * Binds a soccer box score section descriptor to one inner section view, which this view creates
 * once and keeps. Before binding, init scans the section's items for the largest shootout so that
 * every shootout row gets the same number of kick places. A null descriptor hides the view instead
 * of binding it.
 */
package elreno.view.described;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.elreno.fan360.config.viewDescriptor.SoccerBoxScoreListDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.SoccerBoxScoreSectionDescriptor;

/**
 * A soccer box score section in a described page. The longest shootout of the section decides how
 * many kick places every shootout line gets.
 */
public class SoccerBoxScoreView extends DescribedView<SoccerBoxScoreSectionDescriptor> {

    private final SoccerSectionView mSectionView;

    public SoccerBoxScoreView(Context context) {
        this(context, null);
    }

    public SoccerBoxScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoccerBoxScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSectionView = new SoccerSectionView(context);
        addView(mSectionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void init(SoccerBoxScoreSectionDescriptor descriptor) {
        if (descriptor == null) {
            hideDescribedView();
            return;
        }
        // Stays 0 when items is null or holds no shootout; e.g. shootouts with 5 and 7 goals give
        // 7.
        int maxShootouts = 0;
        if (descriptor.items != null) {
            for (SoccerBoxScoreListDescriptor item : descriptor.items) {
                // Null items and shootouts without a goal list are skipped rather than counted.
                if (item != null && item.type == SoccerBoxScoreListDescriptor.Type.SHOOTOUT && item.shootoutGoals != null) {
                    maxShootouts = Math.max(maxShootouts, item.shootoutGoals.size());
                }
            }
        }
        mSectionView.init(descriptor, maxShootouts);
        showDescribedView();
    }
}
