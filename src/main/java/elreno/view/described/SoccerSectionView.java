/*
 * Vertical soccer box score section: a localized header above a container holding one row view per
 * usable item. init rebuilds the container on every new descriptor, choosing a row class by item
 * type and passing each row the shootout count. Items with no type, invalid data or an unhandled
 * type are skipped, and a section with no items shows a "none" placeholder instead.
 */
package elreno.view.described;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.SoccerBoxScoreListDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.SoccerBoxScoreSectionDescriptor;

import elreno.util.LocalizedStringUtil;

public class SoccerSectionView extends LinearLayout {

  private SoccerBoxScoreSectionDescriptor mDescriptor;
  private final TextView mHeader;
  private final LinearLayout mItemsContainer;

  public SoccerSectionView(Context context) {
    this(context, null);
  }

  public SoccerSectionView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SoccerSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(context).inflate(R.layout.full_box_score, this);
    mHeader = findViewById(R.id.header);
    mItemsContainer = findViewById(R.id.itemsContainer);
    setOrientation(VERTICAL);
  }

  /**
   * Binds with a shootout count of 0.
   */
  public void init(SoccerBoxScoreSectionDescriptor descriptor) {
    init(descriptor, 0);
  }

  /**
   * @see #init(SoccerBoxScoreSectionDescriptor)
   */
  public void init(SoccerBoxScoreSectionDescriptor descriptor, int maxShootouts) {
    // Rebinding a descriptor equal to the current one is skipped, so its rows are not rebuilt.
    if (mDescriptor != null && mDescriptor.equals(descriptor)) {
      return;
    }

    // Every existing row is removed before rebuilding; rows are never reused between descriptors.
    clear();

    mDescriptor = descriptor;

    // The header is shown only when its localized string is non-empty.
    if (!TextUtils.isEmpty(LocalizedStringUtil.getString(getContext(), mDescriptor.header))) {
      mHeader.setText(LocalizedStringUtil.getString(getContext(), mDescriptor.header));
      mHeader.setVisibility(VISIBLE);
    } else {
      mHeader.setVisibility(GONE);
    }

    // The placeholder is inflated into the item container, so the next clear removes it along with
    // any rows.
    if (mDescriptor.items == null || mDescriptor.items.isEmpty()) {
      LayoutInflater.from(getContext()).inflate(R.layout.default_text_none, mItemsContainer);
    } else {
      for (SoccerBoxScoreListDescriptor itemDescriptor : mDescriptor.items) {
        // Items with no type or without valid data for this context produce no row.
        if (itemDescriptor.type == null || !itemDescriptor.hasValidData(getContext())) {
          continue;
        }
        SoccerBoxScoreRow soccerBoxScoreRow = null;
        // A type not handled here leaves the row null, and the item is dropped.
        switch (itemDescriptor.type) {
          case SCORE:
            soccerBoxScoreRow = new ScoreRowView(getContext());
            break;
          case SHOOTOUT:
            soccerBoxScoreRow = new ShootoutRowView(getContext());
            break;
          case YELLOW_CARD:
            soccerBoxScoreRow = new YellowCardRowView(getContext());
            break;
          case RED_CARD:
            soccerBoxScoreRow = new RedCardRowView(getContext());
            break;
          case SECOND_YELLOW_CARD:
            soccerBoxScoreRow = new DoubleYellowCardRowView(getContext());
            break;
          case SUBSTITUTION:
            soccerBoxScoreRow = new SoccerSubstitutionRowView(getContext());
            break;
          case BENCH:
            soccerBoxScoreRow = new SoccerBenchedPlayersView(getContext());
            break;
        }
        if (soccerBoxScoreRow != null) {
          // Every row gets the same maxShootouts passed into init.
          soccerBoxScoreRow.init(itemDescriptor, maxShootouts);
          mItemsContainer.addView(soccerBoxScoreRow);
        }
      }
    }
  }

  private void clear() {
    // Only the header text is reset; its visibility is set again by init.
    mHeader.setText(null);
    mItemsContainer.removeAllViews();
  }
}
