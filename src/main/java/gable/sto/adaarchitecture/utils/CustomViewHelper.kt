/*
 * Builds a bare TextView whose RelativeLayout parameters wrap its width and fill its parent's
 * height, and returns it typed as a plain View.
 */
package gable.sto.adaarchitecture.utils

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

class CustomViewHelper(val context: Context) {
    fun textView(): View {
        val rp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT)
        val textView = TextView(context)
        textView.layoutParams = rp
        return textView
    }
}
