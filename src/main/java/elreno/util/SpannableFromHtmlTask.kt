/*
 * Parses an HTML string into styled text on a background thread and passes the result to a single
 * callback on the main thread.
 */
package elreno.util

import android.os.AsyncTask
import android.text.Html
import android.text.SpannableString
import android.text.Spanned

class SpannableFromHtmlTask(private val htmlString: String, private val callback: SpanFromHtmlCallback) : AsyncTask<Void, Void, Spanned>() {

    override fun doInBackground(vararg params: Void?): Spanned {
        return Html.fromHtml(htmlString)
    }

    override fun onPostExecute(result: Spanned?) {
        super.onPostExecute(result)
        useResult(result)
    }

    /**
     * Cancellation still reports to the callback; a null result there falls back to the unparsed
     * HTML shown as plain text.
     */
    override fun onCancelled(result: Spanned?) {
        super.onCancelled(result)
        useResult(result)
    }

    private fun useResult(result: Spanned?) {
        if (result != null) {
            callback.onFinish(result)
        } else {
            callback.onFinish(SpannableString(htmlString))
        }
    }

    interface SpanFromHtmlCallback {
        fun onFinish(result: Spanned)
    }
}
