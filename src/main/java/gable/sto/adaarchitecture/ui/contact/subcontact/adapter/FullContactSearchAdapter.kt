/*
 * Shows a mixed list in a RecyclerView, where String entries become bold header rows and
 * ADAContactUser entries become contact rows with an HTML-formatted name and a circle-cropped
 * image. getItemViewType picks the row kind from each entry's runtime type. onCreateViewHolder
 * inflates the matching layout, the ViewHolder finds only the views that layout has, and
 * onBindViewHolder fills them. The ada instance built in init only turns a contact's image value
 * into a Glide load source. fullDialog receives a contact when its row is tapped.
 */
package gable.sto.adaarchitecture.ui.contact.subcontact.adapter

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.FullDialog
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAContactUser

/**
 * myDataSet is read by index and never changed here. An entry that is neither String nor
 * ADAContactUser gets a user row with no text, image or click handler, only the regular font.
 */
class FullContactSearchAdapter(private val context: Context, private val myDataSet: List<Any>) : RecyclerView.Adapter<FullContactSearchAdapter.ViewHolder>() {
    var ada: ADA? = null
    var fullDialog: FullDialog

    init {
        ada = ADA(context)
        fullDialog = FullDialog(context)
    }

    /**
     * Every entry that is not a String maps to typeUser, so ["Sales", user1, user2] yields 1, 2,
     * 2.
     */
    override fun getItemViewType(position: Int): Int {
        if (myDataSet[position] is String) {
            return typeCompany
        }

        return typeUser
    }

    override fun getItemCount(): Int {
        return myDataSet.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FullContactSearchAdapter.ViewHolder {

        lateinit var holder: ViewHolder

        // The user layout must hold both tvTitle and imageUser, because the ViewHolder looks up
        // both for every non-company type.
        if (viewType == typeCompany) {

            val view = LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.custom_single_textview,
                    parent, false
                )

            holder = ViewHolder(view, viewType)

        } else {

            val view: View = LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.custom_item_contact_user,
                    parent, false
                )

            holder = ViewHolder(view, viewType)

        }

        return holder

    }

    /**
     * The views looked up depend on the type passed from onCreateViewHolder. image stays null for
     * header rows, so only user rows may use it.
     */
    class ViewHolder(itemView: View, type: Int) : RecyclerView.ViewHolder(itemView) {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        var tvTitle: TextView? = null
        var image: ImageView? = null

        init {

            if (type == typeCompany) {

                tvTitle = itemView.findViewById(R.id.tvTitle) as TextView

            } else {

                tvTitle = itemView.findViewById(R.id.tvTitle) as TextView
                image = itemView.findViewById(R.id.imageUser) as ImageView

            }

        }
    }

    override fun onBindViewHolder(viewHolder: FullContactSearchAdapter.ViewHolder, position: Int) {

        val item = myDataSet[position]

        // The type is recomputed from the entry, so it matches the layout this holder was created
        // with.
        if (getItemViewType(position) == typeCompany) {

            if (item is String) {

                viewHolder.tvTitle?.text = item

            }

            FontHelper.setFontBold(context, viewHolder.tvTitle)

        } else {

            if (item is ADAContactUser) {

                // In Thai, contactDisplay is shown; otherwise contactDisplayEN is shown. Both are
                // parsed as HTML, so markup in a name is rendered as styled text. From Android N
                // on, FROM_HTML_MODE_COMPACT is passed; older versions only have the one-argument
                // form.
                if (LanguageHelper.isThaiLanguage(context)) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        viewHolder.tvTitle?.text = Html.fromHtml(item.contactDisplay, Html.FROM_HTML_MODE_COMPACT)

                    } else {

                        viewHolder.tvTitle?.text = Html.fromHtml(item.contactDisplay)

                    }

                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        viewHolder.tvTitle?.text = Html.fromHtml(item.contactDisplayEN, Html.FROM_HTML_MODE_COMPACT)

                    } else {

                        viewHolder.tvTitle?.text = Html.fromHtml(item.contactDisplayEN)

                    }

                }

                // A null or empty image still loads the placeholder instead of skipping the load.
                // Skipping it would let a recycled holder keep the previous contact's photo.
                if (item.userImage != null && item.userImage!!.isNotEmpty()) {

                    GlideApp.with(context)
                        .load(ada?.getGlideUrl(item.userImage))
                        .placeholder(R.drawable.im_person_placeholder)
                        .apply(RequestOptions.circleCropTransform())
                        .into(viewHolder.image!!)

                } else {

                    GlideApp.with(context)
                        .load(R.drawable.im_person_placeholder)
                        .placeholder(R.drawable.im_person_placeholder)
                        .apply(RequestOptions.circleCropTransform())
                        .into(viewHolder.image!!)

                }

                // The listener captures this row's item. Rebinding the holder replaces it, so a
                // tap always passes the currently shown contact.
                viewHolder.itemView.setOnClickListener {

                    fullDialog.dialogFullContactUser(item)

                }

            }

            // This runs for every user row, even when the entry was not an ADAContactUser.
            FontHelper.setFontRegular(context, viewHolder.tvTitle)

        }

    }

    companion object {

        /**
         * The two values only need to differ, since they are compared, never stored.
         */
        const val typeCompany: Int = 1
        const val typeUser: Int = 2
    }
}
