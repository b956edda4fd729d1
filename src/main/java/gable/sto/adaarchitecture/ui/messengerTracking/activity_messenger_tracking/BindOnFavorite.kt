/*
 * View holder for one favorite template row: bind tints the dot and connecting line with the app
 * theme's background colour, shows the sender and receiver names, and reports a tap as a
 * FAVORITE_DETAIL event carrying the template id.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adacore.db.ADAListFavoriteTemplate
import gable.sto.adacore.db.ADAUserTheme

class BindOnFavorite(itemView: View, context: Context) : RecyclerView.ViewHolder(itemView) {
    var context: Context = context
    var theme : ADAUserTheme = ADAApplication.applicationTheme

    fun bind(list : ADAListFavoriteTemplate, onClick: (String, Int) -> Unit) {
        (context as Activity).runOnUiThread {
            // The tinting is posted through the context cast to Activity, so the holder must be
            // created with an Activity context or this cast throws.
            itemView.findViewById<ImageView>(R.id.dot).drawable.setTint(Color.parseColor(theme?.bgColor))
            itemView.findViewById<ImageView>(R.id.line_dot).drawable.setTint(Color.parseColor(theme?.bgColor))
        }

        itemView.findViewById<TextView>(R.id.fromTextView).text = list.sender.name
        itemView.findViewById<TextView>(R.id.destinationTextView).text = list.receiver.name

        // Each bind replaces the previous listener, so a recycled holder reports only the template
        // it currently shows.
        itemView.setOnClickListener {
            onClick("FAVORITE_DETAIL", list.template_id)
        }
    }
}
