/*
 * Shows a JSONArray of contact fields as rows, one object per row, read through its "label",
 * "value" and "attr" keys. Rows whose attr is "mobile" or "biz_mobileno" get underlined teal text
 * that opens the dialer through CallerHelper. All other rows get their original color back and
 * lose any click handler, since RecyclerView reuses holders. The label is set in bold and the
 * value in the regular font.
 */
package gable.sto.adaarchitecture.utils

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R

import org.json.JSONArray

class DialogContactUserAdapter(val context: Context, private val myDataSet: JSONArray) : RecyclerView.Adapter<DialogContactUserAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textViewLabel: TextView = itemView.findViewById(R.id.textViewLabel)
        var textViewValue: TextView = itemView.findViewById(R.id.textViewValue)
        /**
         * Captured when the holder is created, before any recoloring, so recycled rows can be
         * reset to it.
         */
        val defaultValueColors = textViewValue.textColors
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.custom_item_dialog_contact_user, parent, false))

    override fun getItemCount(): Int = myDataSet.length()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = myDataSet.getJSONObject(position)
        if (item.has("label") && item.has("value")) {
            holder.textViewLabel.text = item.getString("label")
            holder.textViewValue.text = item.getString("value")
        }
        // "attr" is required: org.json's getString throws JSONException when the key is absent.
        val attr = item.getString("attr")
        if (attr == "mobile" || attr == "biz_mobileno") {
            val string: String = item.getString("value")
            val content = SpannableString(string)
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            holder.textViewValue.text = content
            holder.textViewValue.setTextColor(Color.parseColor("#04969d"))
            holder.textViewValue.setOnClickListener {
                CallerHelper.callToDialer(context, item.getString("value"))
            }
        } else {
            // Rewriting the text as a plain String drops an underline span left over from an
            // earlier phone binding.
            holder.textViewValue.text = holder.textViewValue.text.toString()
            holder.textViewValue.setTextColor(holder.defaultValueColors)
            holder.textViewValue.setOnClickListener(null)
            holder.textViewValue.isClickable = false
        }
        FontHelper.setFontBold(context, holder.textViewLabel)
        FontHelper.setFontRegular(context, holder.textViewValue)

    }
}
