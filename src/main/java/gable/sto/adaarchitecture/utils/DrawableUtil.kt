package gable.sto.adaarchitecture.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

class DrawableUtil {

    /**
     * Lays the text view out at width x height pixels and draws it into a bitmap of that size, so
     * a glyph can be used where a Drawable is needed.
     */
    fun textViewToDrawable(context: Context, textView: TextView, width: Int, height: Int): Drawable? {
        textView.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        textView.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        textView.draw(Canvas(bitmap))
        return BitmapDrawable(context.resources, bitmap)
    }
}
