package gable.sto.adaarchitecture.ui.inbox

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import android.widget.TextView

// Replaces every URL span with a clickable span that hands the URL to onClicked instead of opening it.
fun TextView.handleUrlClicks(onClicked: ((String) -> Unit)? = null) {
    // Wraps the current text so spans can be swapped; plain text yields no URL spans and the loop
    // does nothing.
    val spannableString: Spannable = SpannableStringBuilder.valueOf(this.text)
    val urlSpans = spannableString.getSpans(0, spannableString.length, URLSpan::class.java)
    for (span: URLSpan in urlSpans) {
        val spanStart = spannableString.getSpanStart(span)
        val spanEnd = spannableString.getSpanEnd(span)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                Log.d("INBOX", span.url)
                onClicked?.invoke(span.url)
            }
        }
        // The new span covers exactly the old URL range before the URL span is removed, so the
        // link area is unchanged.
        spannableString.setSpan(clickableSpan, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.removeSpan(span)
    }
    this.text = spannableString
    // Without LinkMovementMethod the TextView never dispatches clicks to ClickableSpan.
    this.movementMethod = LinkMovementMethod.getInstance()
}
