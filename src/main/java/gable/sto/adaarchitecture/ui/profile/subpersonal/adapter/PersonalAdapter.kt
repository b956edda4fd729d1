package gable.sto.adaarchitecture.ui.profile.subpersonal.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA

import org.json.JSONArray

class PersonalAdapter(ctx: Context, data: JSONArray) : RecyclerView.Adapter<PersonalAdapter.ViewHolder>() {
    private val context = ctx
    private val ada: ADA
    private val mData: JSONArray

    init {
        this.mData = data
        // Each adapter builds its own ADA instance with the current application language.
        ada = ADA(context, LanguageHelper.getApplicationLanguage(ctx))
    }

    override fun getItemCount(): Int {
        // One row per element of the JSON array; an empty array shows no rows.
        return mData.length()
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvHeader: TextInputLayout? = null // Reference to the header input layout.
        var etValue: TextInputEditText? = null
        var icEdit: TextView? = null

        init {
            // Look up the row's views.
            tvHeader = v.findViewById(R.id.text_header_personal_adapter) as TextInputLayout
            // The edit field and icon may be null if the item layout lacks those ids; the header
            // cast instead throws.
            etValue = v.findViewById(R.id.text_body_personal_adapter)
            icEdit = v.findViewById(R.id.icon_edit_personal_adapter)
        }
    }

    // This method helps to inflate the layout of RecyclerView items (LO).
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): PersonalAdapter.ViewHolder {
        // Create a layout inflater instance
        val layoutInflater: LayoutInflater = LayoutInflater.from(parent.context)

        // This statement returns a view by inflating the XML item layout
        val view: View = layoutInflater.inflate(R.layout.custom_personal, parent, false)

        // Create the instance of View Holder to hold this view
        return ViewHolder(view)
    }

    // This method helps to populate data into the inflated view.
    override fun onBindViewHolder(holder: PersonalAdapter.ViewHolder, position: Int) {
        val obj = mData.getJSONObject(position)

        // Rows missing either key keep whatever hint and text the recycled view last showed.
        if(obj.has("label") && obj.has("value")) {
            holder.tvHeader?.hint = obj.getString("label")
            holder.etValue?.setText(obj.getString("value"))
        }

        // Init Font
        FontHelper.setFontAwesome(context, holder.icEdit)
        // Fonts are reapplied on every bind rather than once in the view holder.
        FontHelper.setFontRegular(context, holder.tvHeader, holder.etValue)
    }
}
