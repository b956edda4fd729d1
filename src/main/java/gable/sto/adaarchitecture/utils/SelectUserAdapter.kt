/*
 * Binds contact search results to rows that show an HTML-formatted name, a circular avatar and a
 * checkbox. Selections live in multipleChecker, keyed by adapter position, and the activity reads
 * them through getSelectedContact. In single mode the checkbox is hidden, and a tap stores the
 * contact under key 0 and calls straight back into the hosting SelectUserActivity. A long press
 * opens a full contact dialog.
 */
package gable.sto.adaarchitecture.utils

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAContactUser

class SelectUserAdapter(var context: Context, var data: List<ADAContactUser>, var multipleSelector: Boolean)
    : RecyclerView.Adapter<SelectUserAdapter.ViewHolder>() {
    var ada: ADA? = ADA(context)
    /**
     * Maps adapter position to selected contact. Binding reads it to restore each checkbox, so
     * checks survive row recycling.
     */
    var multipleChecker = HashMap<Int, ADAContactUser>()
    var fullDialog = FullDialog(context)
    /**
     * Inflate view
     */
    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(context).inflate(
                R.layout.custom_item_select_contact_user, parent, false)
        return ViewHolder(view)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        var image: ImageView? = itemView.findViewById(R.id.imageUser)
        var checkbox: CheckBox? = itemView.findViewById(R.id.checkbox)
    }

    override fun getItemCount(): Int = data.size

    /***
     * On Bind View Holder
     */

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currItem = data[position]

        // The Thai language shows contactDisplay and any other shows contactDisplayEN. Both are
        // parsed as HTML, and API 24 and later use the overload that takes the compact-mode flag.
        if (LanguageHelper.isThaiLanguage(context)) {
            if (Build.VERSION.SDK_INT >= 24) {
                holder.tvTitle?.text = Html.fromHtml(currItem.contactDisplay, Html.FROM_HTML_MODE_COMPACT)
            } else {
                holder.tvTitle?.text = Html.fromHtml(currItem.contactDisplay)
            }
        } else {
            if (Build.VERSION.SDK_INT >= 24) {
                holder.tvTitle?.text = Html.fromHtml(currItem.contactDisplayEN, Html.FROM_HTML_MODE_COMPACT)
            } else {
                holder.tvTitle?.text = Html.fromHtml(currItem.contactDisplayEN)
            }
        }
        // The avatar URL comes from ADA's getGlideUrl. The placeholder drawable is shown until the
        // image loads, and the result is cropped to a circle.
        GlideApp.with(context)
                .load(ada?.getGlideUrl(currItem.userImage))
                .placeholder(R.drawable.im_person_placeholder)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.image!!)
        // Drop the listener of a recycled holder so restoring the state does not touch its old position
        holder.checkbox?.setOnCheckedChangeListener(null)
        // Restores this row's checked state from the map. For example, position 3 shows as checked
        // only if key 3 is present.
        holder.checkbox?.isChecked = multipleChecker.containsKey(position)

        if (!multipleSelector) {
            holder.checkbox?.visibility = View.GONE
            holder.itemView.setOnClickListener {
                // Every single-mode tap reuses key 0, so the map holds only the last tapped
                // contact. The context must be a SelectUserActivity, or the cast throws.
                multipleChecker[0] = currItem
                (context as SelectUserActivity).selectContact()
            }
        } else {
            holder.itemView.setOnClickListener {
                // Setting isChecked also fires the checked-change listener below, so the map is
                // written twice with the same result.
                holder.checkbox?.isChecked = !holder.checkbox?.isChecked!!
                if (holder.checkbox?.isChecked!!) {
                    multipleChecker[position] = currItem
                } else {
                    multipleChecker.remove(position)
                }
            }
            // Handles taps on the checkbox itself, keeping the map in step with its state.
            holder.checkbox?.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    multipleChecker[position] = currItem
                } else {
                    multipleChecker.remove(position)
                }
            }
        }
        // Returning true consumes the long press, so the row's click listener does not also run.
        holder.itemView.setOnLongClickListener {
            fullDialog.dialogFullContactUser(currItem)
            true
        }
        FontHelper.setFontRegular(context, holder.tvTitle)
    }


    /**
     * Returns the live map rather than a copy. The activity uses only its values.
     */
    fun getSelectedContact() = multipleChecker
}
