/*
 * Shows text collapsed to two lines with a toggle view below it; the toggle switches between
 * unlimited and two lines, and each layout pass shows or hides the toggle depending on whether the
 * last visible line is ellipsized.
 */
package elreno.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.melrera.elreno.core.R

/**
 * A simple expandable TextView. Shows ellipsis if text is too long.
 */
class SimpleExpandableTextView : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Inflates the layout into this view and sends the toggle's clicks to onClick.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.simple_expandable_textview, this, true)

        findViewById<TextView>(R.id.readMoreView).apply {
            setOnClickListener { onClick(it) }
        }
    }

    /**
     * Each new text resets the view to the collapsed two-line state with the expand label.
     */
    fun setText(text: Spanned) {
      findViewById<TextView>(R.id.expandingView).apply {
        maxLines = 2
      }
      findViewById<TextView>(R.id.readMoreView).apply {
        setText(R.string.info_card_read_more)
      }
      findViewById<TextView>(R.id.expandingView).apply {
        setText(text.trim())
      }
      val spannable = SpannableString.valueOf(text)
      findViewById<TextView>(R.id.expandingView).apply {
        setOnTouchListener(SpannableTouchListener(spannable))
      }
    }

    fun onClick(ignored: View) {
      // Any limit below Int.MAX_VALUE counts as collapsed, so a click expands; otherwise it
      // collapses back to two lines.
      if (findViewById<TextView>(R.id.expandingView).maxLines < Int.MAX_VALUE) {
        findViewById<TextView>(R.id.expandingView).maxLines = Int.MAX_VALUE
        findViewById<TextView>(R.id.readMoreView).setText(R.string.read_less)
      } else {
        findViewById<TextView>(R.id.expandingView).maxLines = 2
        findViewById<TextView>(R.id.readMoreView).setText(R.string.info_card_read_more)
      }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
      super.onLayout(changed, left, top, right, bottom)
      findViewById<TextView>(R.id.expandingView)?.apply {
        layout?.let { layout ->
          val lineTotal = layout.lineCount
          // With maxLines 2 and longer text, the last laid-out line reports a positive ellipsis
          // count, which makes the toggle visible.
          val lastLineEllipsisCount = this@SimpleExpandableTextView.findViewById<TextView>(R.id.expandingView).layout.getEllipsisCount(lineTotal - 1)
          if (lastLineEllipsisCount > 0) {
            this@SimpleExpandableTextView.findViewById<TextView>(R.id.readMoreView).visibility = View.VISIBLE
          } else if (this@SimpleExpandableTextView.findViewById<TextView>(R.id.expandingView).maxLines == 2) {
            this@SimpleExpandableTextView.findViewById<TextView>(R.id.readMoreView).visibility = View.GONE
          }
        }
      }
    }
}
