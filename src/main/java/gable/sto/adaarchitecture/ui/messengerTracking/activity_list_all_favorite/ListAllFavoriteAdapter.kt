/*
 * Binds favorite templates to rows that show sender and receiver names, with a checkbox tinted
 * from the app theme. The public flag picks the mode. When it is false, a tap on the row or its
 * checkbox just forwards the item to onClick. When it is true, the tap first flips the item's
 * isSelected and syncs the checkbox. The owning screen sets flag and calls notifyDataSetChanged so
 * every row rebinds and shows or hides its checkbox.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_list_all_favorite

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAListFavoriteTemplate
import gable.sto.adacore.db.ADAUserTheme

/**
 * onClick receives the tapped item, the position it was bound at and the value of flag at tap
 * time.
 */
class ListAllFavoriteAdapter( var context: Context, private val onClick: (ADAListFavoriteTemplate, Int, Boolean) -> Unit) : ListAdapter<ADAListFavoriteTemplate, ListAllFavoriteAdapter.ViewHolder>(ListAllFavoriteAdapter.DiffCallback()) {
    var theme: ADAUserTheme
    var ada: ADA?
    var page = 0
    /**
     * True while in selection mode. It is read at bind time for checkbox visibility and at tap
     * time for the toggle.
     */
    var flag = false

    init {
        theme = ADAApplication.applicationTheme
        ada = ADA(context, LanguageHelper.getApplicationLanguage(this.context))
        this.theme = theme
    }

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_list_all_favorite, parent, false)
        return ViewHolder(view)
    }

    override
    fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val data = getItem(position)
        holder.fromTextView.text = data.sender.name
        holder.destinationTextView.text = data.receiver.name
        // bgColor must be a color string that Color.parseColor accepts, such as #RRGGBB, or
        // binding throws.
        holder.favCheckBox.buttonTintList = ColorStateList.valueOf(Color.parseColor(theme?.bgColor))
        // In selection mode isSelected is flipped before onClick, so the owner sees the new state.
        // For example, tapping an unselected row marks it selected and ticks its checkbox.
        holder.itemView.setOnClickListener {
            if(flag){
                data.isSelected = !data.isSelected
                holder.itemView.findViewById<CheckBox>(R.id.favCheckBox).isChecked = data.isSelected
                onClick(data, position, flag)
            }else{
                onClick(data, position, flag)
            }
        }
        // A checkbox click has already toggled the box itself, and setting isChecked from the
        // flipped isSelected then keeps the two equal.
        holder.favCheckBox.setOnClickListener {
            if(flag){
                data.isSelected = !data.isSelected
                holder.itemView.findViewById<CheckBox>(R.id.favCheckBox).isChecked = data.isSelected
                onClick(data, position, flag)
            }else{
                onClick(data, position, flag)
            }
        }
        if(flag){
            holder.favCheckBox.visibility = View.VISIBLE
        }else{
            holder.favCheckBox.visibility = View.GONE
        }
    }




    /**
     * Looks up the three row views once per inflated row, so binding does not search the layout
     * again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var fromTextView: TextView = view.findViewById(R.id.fromTextView) as TextView
        var destinationTextView: TextView = view.findViewById(R.id.destinationTextView) as TextView
        var favCheckBox: CheckBox = view.findViewById(R.id.favCheckBox) as CheckBox
    }

    /**
     * Rows are matched by template_id, and a matched row is rebound only when equals reports a
     * difference.
     */
    class DiffCallback : DiffUtil.ItemCallback<ADAListFavoriteTemplate>() {
        override fun areItemsTheSame(oldItem: ADAListFavoriteTemplate, newItem: ADAListFavoriteTemplate): Boolean {
            return oldItem.template_id == newItem.template_id
        }
        override fun areContentsTheSame(oldItem: ADAListFavoriteTemplate, newItem: ADAListFavoriteTemplate): Boolean {
            return oldItem == newItem
        }
    }
}
