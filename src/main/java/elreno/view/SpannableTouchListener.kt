/*
 * Handles taps on clickable spans in a TextView: a press highlights the span under the finger by
 * selecting its range, and a release invokes its click; touches elsewhere clear the selection and
 * are left to the view.
 */
package elreno.view

import android.annotation.SuppressLint
import android.text.Selection
import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

class SpannableTouchListener(private val spannable: Spannable) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        val action = event.action

        if (view !is TextView) {
            return false
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            // Converts the touch point from view coordinates to text-layout coordinates by
            // removing padding and adding the scroll offset.
            x -= view.totalPaddingLeft
            y -= view.totalPaddingTop

            x += view.scrollX
            y += view.scrollY

            val layout = view.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            // A zero-length range returns the spans covering that offset; only the first one is
            // used.
            val spans = spannable.getSpans(off, off, ClickableSpan::class.java)

            if (spans.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(view)
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(spannable, spannable.getSpanStart(spans[0]), spannable.getSpanEnd(spans[0]))
                }
                return true
            } else {
                Selection.removeSelection(spannable)
            }
        }
        // Other actions, such as moves, are not consumed.
        return false
    }
}
