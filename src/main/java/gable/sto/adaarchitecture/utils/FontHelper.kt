package gable.sto.adaarchitecture.utils

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.textfield.TextInputLayout
import gable.sto.adaarchitecture.R

/**
 * Sets the app's fonts on the views that show text: TextViews (buttons and edit texts included)
 * and TextInputLayouts. Other views, such as ImageViews, and null views are skipped, and nothing
 * happens without a context.
 */
class FontHelper {

    companion object {
        @JvmStatic
        fun setFontRegular(context: Context?, vararg views: View?) {
            setFont(context, R.font.kanit_regular, *views)
        }

        @JvmStatic
        fun setFontBold(context: Context?, vararg views: View?) {
            setFont(context, R.font.kanit_bold, *views)
        }

        /**
         * Font Awesome renders the glyph codes the app puts in its icon texts, such as "\uf017".
         */
        @JvmStatic
        fun setFontAwesome(context: Context?, vararg views: View?) {
            setFont(context, R.font.font_awesome, *views)
        }

        private fun setFont(context: Context?, font: Int, vararg views: View?) {
            if (context == null) {
                return
            }
            val typeface: Typeface? = ResourcesCompat.getFont(context, font)
            for (view in views) {
                when (view) {
                    is TextView -> view.typeface = typeface
                    is TextInputLayout -> view.typeface = typeface
                }
            }
        }
    }
}
