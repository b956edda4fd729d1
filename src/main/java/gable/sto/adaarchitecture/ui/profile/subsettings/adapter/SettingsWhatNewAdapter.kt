/*
 * Shows one row of the custom_personal layout for each element of a JSON array. onCreateViewHolder
 * inflates a row, and the ViewHolder looks up its three views once. onBindViewHolder then reads
 * the array element at the same position, puts its "label" and "value" into the field when both
 * keys exist, and applies the fonts.
 */
package gable.sto.adaarchitecture.ui.profile.subsettings.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAUserTheme

import org.json.JSONArray

class SettingsWhatNewAdapter(ctx: Context, private val mData: JSONArray, private val theme: ADAUserTheme) : RecyclerView.Adapter<SettingsWhatNewAdapter.ViewHolder>() {

    private val context = ctx
    private val ada = ADA(context, LanguageHelper.getApplicationLanguage(context))

    /**
     * The view fields are nullable because findViewById returns null when the layout has no such
     * id; the ?. calls in onBindViewHolder then skip that view.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvHeader: TextInputLayout? = null
        var etValue: EditText? = null
        var icEdit: TextView? = null

        init {
            tvHeader = v.findViewById(R.id.text_header_personal_adapter)
            etValue = v.findViewById(R.id.text_body_personal_adapter)
            icEdit = v.findViewById(R.id.icon_edit_personal_adapter)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.custom_personal, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The row count follows the array length, so an empty array shows no rows.
        return mData.length()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getJSONObject throws a JSONException if the element at this position is not a JSON
        // object.
        val obj = mData.getJSONObject(position)

        // Label/value pair
        if (obj.has("label") && obj.has("value")) {
            holder.tvHeader?.hint = obj.getString("label")
            holder.etValue?.setText(obj.getString("value"))
        }

        FontHelper.setFontAwesome(context, holder.icEdit)
        FontHelper.setFontRegular(context, holder.tvHeader, holder.etValue)
    }

}
