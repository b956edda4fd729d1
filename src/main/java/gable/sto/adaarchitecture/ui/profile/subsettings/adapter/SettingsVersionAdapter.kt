/*
 * Shows a list of ADAVersion records in a RecyclerView, one custom_settings_version row per
 * record, with its version and note text set in the regular font.
 */
package gable.sto.adaarchitecture.ui.profile.subsettings.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAVersion

class SettingsVersionAdapter(ctx: Context, lv: List<ADAVersion>) :
    RecyclerView.Adapter<SettingsVersionAdapter.ViewHolder>() {

    /**
     * Set from the non-null constructor argument and never reassigned here, which the non-null
     * assertion in getItemCount depends on.
     */
    private var mData: List<ADAVersion>? = lv
    private var context: Context? = ctx
    private var ada: ADA? = ADA(ctx, LanguageHelper.getApplicationLanguage(ctx))

    /**
     * Only one layout exists, so the view type argument is not used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_settings_version, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvVersion: TextView? = null
        var tvNote: TextView? = null

        init {
            tvVersion = view.findViewById(R.id.text_version_settings_version) as TextView?
            tvNote = view.findViewById(R.id.text_note_settings_version) as TextView?
        }
    }

    override fun getItemCount(): Int {
        return mData!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // get throws for a position outside the list; RecyclerView binds only positions below
        // getItemCount.
        val version = mData?.get(position)
        holder.tvVersion?.text = version?.version
        holder.tvNote?.text = version?.note
        FontHelper.setFontRegular(context!!, holder.tvVersion, holder.tvNote)
    }
}
