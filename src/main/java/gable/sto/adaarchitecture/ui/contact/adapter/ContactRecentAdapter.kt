/*
 * Shows recent contacts as rows with a circular avatar and a localized first name; tapping a row
 * passes that contact to FullDialog.dialogFullContactUser. The list is typed List<Any?>, and
 * onBindViewHolder only handles ADAContactUser entries. Any other entry, including null, sets
 * nothing on its row.
 */
package gable.sto.adaarchitecture.ui.contact.adapter

import android.content.Context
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
import gable.sto.adacore.db.ADAUserTheme

class ContactRecentAdapter(
    val context: Context,
    var myDataSet: List<Any?>,
    var theme: ADAUserTheme?
) : RecyclerView.Adapter<ContactRecentAdapter.ViewHolder>() {

    var ada: ADA = ADA(context)
    /**
     * All rows share this one dialog helper, which is created with the adapter's context.
     */
    var fullDialog: FullDialog = FullDialog(context)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView = itemView.findViewById<ImageView>(R.id.imageView)
        var textView = itemView.findViewById<TextView>(R.id.textView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): ContactRecentAdapter.ViewHolder {
        // Inflates with the adapter's context rather than the parent's, and does not attach the
        // row to parent.
        val v = LayoutInflater.from(context).inflate(R.layout.custom_simple_contact_user, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return myDataSet.size
    }

    override fun onBindViewHolder(holder: ContactRecentAdapter.ViewHolder, position: Int) {
        val item = myDataSet[position]
        if (item is ADAContactUser) {
            val contactUser = item
            // Glide loads the URL built by ada.getGlideUrl, shows the person placeholder until it
            // loads, and crops the image to a circle.
            GlideApp.with(context)
                .load(ada.getGlideUrl(contactUser.userImage))
                .placeholder(R.drawable.im_person_placeholder)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.imageView)

            // Thai language shows firstNameTH; otherwise firstNameEN is shown.
            holder.textView.text = if (LanguageHelper.isThaiLanguage(context)) contactUser.firstNameTH else contactUser.firstNameEN
            FontHelper.setFontRegular(context, holder.textView)

            holder.itemView.setOnClickListener {
                fullDialog.dialogFullContactUser(contactUser)
            }
        }
    }
}
