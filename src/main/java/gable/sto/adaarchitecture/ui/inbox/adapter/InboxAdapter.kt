/*
 * Binds inbox messages to rows and supports title search and a checkbox mode for picking messages.
 * mDataOld keeps the full list given at construction, while mDataNew holds what is shown; the
 * filter rebuilds mDataNew from mDataOld. In checkbox mode a tap ticks or unticks a row in
 * selectInboxList and hands that list to the owning InboxFragment. Otherwise a tap opens the
 * message in InboxDetailFragment, targeted at that fragment.
 */
package gable.sto.adaarchitecture.ui.inbox.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.inbox.InboxDetailFragment
import gable.sto.adaarchitecture.ui.inbox.InboxFragment
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAInbox
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage
import java.util.Locale

class InboxAdapter(ctx: Context, data: MutableList<ADAInbox>, ibf: InboxFragment, theme: ADAUserTheme) :
    RecyclerView.Adapter<InboxAdapter.ViewHolder>(), Filterable {

    private var context: Context? = ctx
    private var mDataOld: MutableList<ADAInbox>? = data
    /**
     * Starts as the same list object as mDataOld; the first publishResults replaces it with a
     * copy.
     */
    private var mDataNew: MutableList<ADAInbox>? = data
    private var ibFrag : InboxFragment? = ibf
    private var ada: ADA? = null
    private var theme: ADAUserTheme? = theme
    /**
     * Checkbox mode flag, set through selectItemData and read on each bind.
     */
    private var visibilityCheckBox = false

    init {
        ada = ADA(context!!, LanguageHelper.getApplicationLanguage(context!!))
    }

    /**
     * Ticked messages. The list is never reset in this class, so ticks survive turning checkbox
     * mode off and on again.
     */
    private val selectInboxList = ArrayList<ADAInbox>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_inbox, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDataNew?.size!!
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val inbox = mDataNew?.get(position)
        if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.ENGLISH) {
            holder.title.text = inbox?.title
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // Message bodies are parsed as HTML, with FROM_HTML_MODE_LEGACY on API 24 and up
                // and the older overload below that.
                holder.messages.text = Html.fromHtml(inbox?.message, Html.FROM_HTML_MODE_LEGACY)
            } else {
                holder.messages.text = Html.fromHtml(inbox?.message)
            }
        } else {
            holder.title.text =inbox?.title
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                holder.messages.text = Html.fromHtml(inbox?.message, Html.FROM_HTML_MODE_LEGACY)
            } else {
                holder.messages.text = Html.fromHtml(inbox?.message)
            }
        }
        // Unread rows show the status icon tinted with the theme's bgColor; read rows hide it.
        if (inbox?.read == true){
            holder.iconStatus.visibility = View.GONE
        } else {
            holder.iconStatus.visibility = View.VISIBLE
            holder.iconStatus.setColorFilter(Color.parseColor(theme?.bgColor))
        }

        if (visibilityCheckBox){
            holder.layoutSelect.visibility = View.VISIBLE
            // The checkbox is set from selectInboxList on every bind, because a recycled view
            // keeps the previous row's state.
            holder.checkBoxSelect.isChecked = inbox != null && selectInboxList.contains(inbox)
            // A tap flips the tick and the list together, then passes the list to the fragment for
            // its read and delete actions.
            holder.itemView.setOnClickListener {
                if(holder.checkBoxSelect.isChecked){
                    holder.checkBoxSelect.isChecked = false
                    selectInboxList.remove(inbox!!)
                } else if (!holder.checkBoxSelect.isChecked) {
                    holder.checkBoxSelect.isChecked = true
                    selectInboxList.add(inbox!!)
                }
                ibFrag?.selectItemCheckBox(selectInboxList)
            }
        } else {
            holder.layoutSelect.visibility = View.GONE
            // Opens the detail screen with the message under the "inbox" key; the fragment's
            // onActivityResult handles its read and delete results.
            holder.itemView.setOnClickListener {
                (context as Activity).runOnUiThread {
                    val inboxDetailDialog = InboxDetailFragment.newInstance()
                    val bundle = Bundle()
                    bundle.apply {
                        putSerializable("inbox", inbox)
                    }
                    inboxDetailDialog.arguments = bundle
                    inboxDetailDialog.setTargetFragment(ibFrag, 801)
                    inboxDetailDialog.setTargetFragment(ibFrag, 802)
                    (context as MainActivity).addFragment(inboxDetailDialog)
                }
            }
        }

        FontHelper.setFontBold(context, holder.title)
        FontHelper.setFontRegular(context, holder.messages)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty or null query gives back the full list. Otherwise titles are matched
             * case-insensitively in the default locale, so "promo" and "PROMO" both match a title
             * "Summer Promo". Message bodies are not searched.
             */
            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                var filteredList = listOf<ADAInbox>()
                if (constraint != null && constraint.isNotEmpty()) {
                    val searchCharacter = constraint.toString().lowercase(Locale.getDefault())
                    filteredList = getFilteredResults(searchCharacter)
                } else {
                    filteredList = mDataOld!!
                }
                val results = FilterResults().apply { values = filteredList }
                results.count = filteredList.size
                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // The matches are copied, so later changes to mDataNew do not touch mDataOld.
                mDataNew = ArrayList(results.values as MutableList<ADAInbox>)
                notifyDataSetChanged()
            }
        }
    }

    private fun getFilteredResults(constraint: String): List<ADAInbox> {
        val result = mutableListOf<ADAInbox>()
        for (e in mDataOld!!) {
            if (e.title.lowercase(Locale.getDefault()).contains(constraint)) {
                result.add(e)
            }
        }
        return result
    }

    /**
     * Activity.runOnUiThread runs at once when called on the main thread, as it is from the Edit
     * label; rows change only after the caller's notifyDataSetChanged.
     */
    fun selectItemData(status: Boolean){
        (context as MainActivity).runOnUiThread {
            visibilityCheckBox = status
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.tv_title_inbox)
        var messages: TextView = itemView.findViewById(R.id.tv_messages_inbox)
        var iconStatus: ImageView = itemView.findViewById(R.id.im_status_inbox)
        var layoutSelect: LinearLayout = itemView.findViewById(R.id.layout_cb_select_inbox)
        var checkBoxSelect: CheckBox = itemView.findViewById(R.id.cb_select_inbox)
    }
}
