/*
 * Horizontal row of data cells driven by a descriptor. init reuses existing cell views by index,
 * adds any that are missing and removes extras, then gives each cell a width weight equal to its
 * span and a fixed content height. The row background is either a plain color or, when the link is
 * a valid navigation, a pressed-state drawable plus a click listener; either one is wrapped with
 * the descriptor's border. Each inner cell creates its image and text views lazily, hides or
 * clears them on every update so a reused cell keeps no stale content, and aligns them according
 * to its descriptor.
 */
package elreno.view.described;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.SimpleDataCellDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.SimpleDataRowDescriptor;

import elreno.util.ColorUtil;
import elreno.util.ViewDescriptorUtils;
import elreno.view.GenericCircleAssetImageView;
import elreno.view.SimpleAssetImageView;

public class SimpleDataRowView extends DescribedView<SimpleDataRowDescriptor> {

  /**
   * Last bound descriptor, compared with equals to skip rebinding identical data.
   */
  private SimpleDataRowDescriptor mDescriptor;
  /**
   * Pixel height of every cell, also used as the side length of cell images.
   */
  private final int mContentSize;
  private final int mDefaultTouchHighlight;

  public SimpleDataRowView(Context context) {
    this(context, null);
  }

  public SimpleDataRowView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SimpleDataRowView(final Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOrientation(HORIZONTAL);
    mContentSize = getResources().getDimensionPixelSize(R.dimen.simple_data_row_content_height);
    int padding = getResources().getDimensionPixelOffset(R.dimen.normal_view_margin);
    // The same margin is applied as padding on all four sides of the row.
    setPadding(padding, padding, padding, padding);
    mDefaultTouchHighlight = getResources().getColor(R.color.default_touch_highlight);
  }

  @Override
  public void init(SimpleDataRowDescriptor descriptor) {
    if (mDescriptor != null && mDescriptor.equals(descriptor)) {
      return;
    }
    mDescriptor = descriptor;
    // A descriptor without valid data hides the row and leaves its existing cells untouched.
    if (mDescriptor.hasValidData()) {
      showDescribedView();
      // Loop through and update cells which exist, create as necessary
      int i;
      for (i = 0; i < mDescriptor.cells.size(); i ++) {
        SimpleDataCellDescriptor cellDescriptor = mDescriptor.cells.get(i);
        // The cast holds because init is the only place that adds children; getChildAt returns
        // null past the last child, which triggers creation of a new cell.
        DataRowCellView cell = (DataRowCellView) getChildAt(i);
        if (cell == null) {
          // No cell view, add a new one
          cell = new DataRowCellView(getContext());
          addView(cell);
        }
        // Proportional sizing for each cell based on its span value
        cell.setLayoutParams(new LinearLayout.LayoutParams(0, mContentSize, cellDescriptor.span));
        cell.update(cellDescriptor);
      }
      // Remove any extra, unused cells
      while (getChildCount() > mDescriptor.cells.size()) {
        removeViewAt(getChildCount() - 1);
      }

      // 0 is transparent; it is the background when no hex color is given and marks a missing base
      // color for the touch background.
      int backgroundColor = 0;
      if (!TextUtils.isEmpty(mDescriptor.backgroundHexColor)) {
        backgroundColor = ColorUtil.getColorFromHexString(mDescriptor.backgroundHexColor);
      }
      Drawable background;
      // Only a row with a valid link gets the pressed highlight and a navigation listener;
      // otherwise it is made non-clickable.
      if (mDescriptor.link != null && ViewDescriptorUtils.isValidNavigation(mDescriptor.link)) {
        background = generateDynamicTouchBackground(backgroundColor);
        setOnClickListener(ViewDescriptorUtils.generateNavigation(getContext(), mDescriptor.link));
      } else {
        background = new ColorDrawable(backgroundColor);
        setClickable(false);
      }

      // Add the border onto the proper background
      background = ElrenoBorderDrawable.generateFromBorderDescriptor(getContext(), background, mDescriptor.border);
      setBackground(background);
    } else {
      hideDescribedView();
    }
  }

  /**
   * Builds a background that shows the base color and a highlight color while pressed
   */
  private Drawable generateDynamicTouchBackground(int baseColor) {
    int touchColor;
    // A base color is mixed half and half with the highlight; with no base color the full
    // highlight is used rather than a mix with transparent.
    if (baseColor != 0) {
      touchColor = ColorUtils.blendARGB(baseColor, mDefaultTouchHighlight, .5f);
    } else {
      touchColor = mDefaultTouchHighlight;
    }
    StateListDrawable stateListDrawable = new StateListDrawable();
    // The pressed state is added first because StateListDrawable uses the first matching state,
    // and a pressed row is also enabled.
    stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(touchColor));
    stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, new ColorDrawable(baseColor));
    stateListDrawable.setExitFadeDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
    return stateListDrawable;
  }

  @Override
  public boolean supportsSponsorRibbon() {
    // Data rows never show a sponsor ribbon.
    return false;
  }

  /**
   * One cell of the row, holding an optional image followed by optional single-line text; its
   * views persist across updates and are hidden or reset rather than removed.
   */
  private class DataRowCellView extends LinearLayout {

    private TextView mCellText;
    private SimpleAssetImageView mImageView;
    private GenericCircleAssetImageView mCircleImage;

    public DataRowCellView(Context context) {
      this(context, null);
    }

    public DataRowCellView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
    }

    public DataRowCellView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      setOrientation(HORIZONTAL);
    }

    @SuppressLint("RtlHardcoded")
    public void update(SimpleDataCellDescriptor cellDescriptor) {
      // Clear out views from any previous data
      clear();

      // Images are inserted at index 0 so they sit before the text; once created, the view is only
      // made visible again and reloaded.
      if (cellDescriptor.image != null) {
        if (cellDescriptor.image.circular) {
          if (mCircleImage == null) {
            mCircleImage = new GenericCircleAssetImageView(getContext());
            mCircleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mCircleImage.setRetainImage(true);
            mCircleImage.setDefaultImage(R.drawable.profile_avatar_large);
            addView(mCircleImage, 0, generateImageLayoutParams());
          } else {
            mCircleImage.setVisibility(VISIBLE);
          }
          mCircleImage.loadAsset(cellDescriptor.image);
        } else {
          if (mImageView == null) {
            mImageView = new SimpleAssetImageView(getContext());
            mImageView.setRetainImage(true);
            addView(mImageView, 0, generateImageLayoutParams());
          } else {
            mImageView.setVisibility(VISIBLE);
          }
          mImageView.loadAsset(cellDescriptor.image);
        }
      }

      // The text view is created once; when the value is empty it stays in the cell with the null
      // text left by clear.
      if (!TextUtils.isEmpty(cellDescriptor.value)) {
        if (mCellText == null) {
          mCellText = new TextView(getContext());
          mCellText.setMaxLines(1);
          mCellText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
          mCellText.setEllipsize(TextUtils.TruncateAt.END);
          addView(mCellText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        mCellText.setText(cellDescriptor.value);

        if (cellDescriptor.bold) {
          mCellText.setTypeface(Typeface.create("sans-serif-medium", -1));
        } else {
          mCellText.setTypeface(null);
        }

        // The left margin separates the text from an image and is only added when an image is
        // present; clear resets it to zero.
        if (cellDescriptor.image != null) {
          LayoutParams params = (LayoutParams) mCellText.getLayoutParams();
          params.setMargins(getResources().getDimensionPixelOffset(R.dimen.normal_view_margin), 0, 0, 0);
          mCellText.setLayoutParams(params);
        }
      }

      // Cells are always centered vertically; the horizontal part comes from the descriptor's
      // alignment.
      int gravity = Gravity.CENTER_VERTICAL;

      switch (cellDescriptor.align) {
        case LEFT:
          gravity |= Gravity.LEFT;
          break;
        case CENTER:
          gravity |= Gravity.CENTER;
          break;
        case RIGHT:
          gravity |= Gravity.RIGHT;
          break;
      }

      setGravity(gravity);
    }

    private ViewGroup.LayoutParams generateImageLayoutParams() {
      // Images are square, with each side equal to the row's content height.
      return new ViewGroup.LayoutParams(mContentSize, mContentSize);
    }

    /**
     * Leaves the views attached so that the next update can reuse them.
     */
    public void clear() {
      if (mCircleImage != null) {
        mCircleImage.setVisibility(GONE);
      }
      if (mImageView != null) {
        mImageView.setVisibility(GONE);
      }
      if (mCellText != null) {
        mCellText.setText(null);
        LayoutParams params = (LayoutParams) mCellText.getLayoutParams();
        params.setMargins(0,0,0,0);
        mCellText.setLayoutParams(params);
      }
    }
  }
}
