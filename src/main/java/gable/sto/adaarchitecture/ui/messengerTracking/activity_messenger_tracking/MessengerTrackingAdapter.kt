/*
 * Feeds a RecyclerView from a mixed list of ListTrackingItem rows, where each row's type string
 * picks one of three row layouts: a favorites row, a present-parcel card, or a header.
 * getItemViewType turns the type string into a view type code. onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder casts the holder back by that same code and
 * passes it the row's data plus the shared onClick callback. The header and card holders report
 * taps only through onClick, as a string key with a number: the holder position for the header,
 * the parcel id for a card.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAListTracking
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.db.ListTrackingItem
import gable.sto.adacore.utils.ADALanguage

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * The list is kept by reference, so the caller must call RecyclerView's notify methods after
 * changing it, or the count and the rows drift apart.
 */
class MessengerTrackingAdapter(
    context: Context,
    private val list: ArrayList<ListTrackingItem>,
    theme: ADAUserTheme,
    private val onClick: (String, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var page = 0
    var context: Context = context
    var theme: ADAUserTheme = theme
    var ada: ADA = ADA(context, LanguageHelper.getApplicationLanguage(context))
    /**
     * View type codes. Any other type string maps to 3, which both onCreateViewHolder and
     * onBindViewHolder treat as a header.
     */
    private val ON_FAVORITE = 1
    private val ON_PRESENT = 2

    /**
     * Counts every row, header rows included, so positions index straight into list.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Example: a row whose type is "ON_PRESENT" yields 2 and gets an OnPresentHolder. A row with
     * any other unmatched string yields 3 and becomes a header.
     */
    override fun getItemViewType(position: Int): Int {
        return if (list[position].type == "ON_FAVORITE")
            ON_FAVORITE
        else if (list[position].type == "ON_PRESENT")
            ON_PRESENT
        else 3
    }

    /**
     * The favorite and present holders receive the adapter's own context field, while HeaderHolder
     * gets only the view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_main_header, parent, false)
        if (viewType == ON_FAVORITE) {
            val view1 =
                LayoutInflater.from(parent.context).inflate(R.layout.item_fevorite, parent, false)
            return OnFavoriteHolder(view1, context)
        } else if (viewType == ON_PRESENT) {
            val view1 = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_present_messenger_tracking, parent, false)
            return OnPresentHolder(view1, context)
        }
        return HeaderHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast relies on onCreateViewHolder having built the holder class for this same view
        // type code.
        if (holder.itemViewType == ON_FAVORITE) {
            val headerHolder = holder as OnFavoriteHolder
            // A row with a null listTracking is not bound, so a recycled holder keeps the content
            // it showed for an earlier row.
            if (list[position].listTracking != null) {
                headerHolder.bind(list[position].listTracking!!, onClick)
            }
        } else if (holder.itemViewType == ON_PRESENT) {
            val headerHolder = holder as OnPresentHolder
            // The same applies here: a null item leaves the holder's earlier content in place.
            if (list[position].item != null) {
                headerHolder.bind(list[position].item!!, onClick)
            }
        } else {
            val headerHolder = holder as HeaderHolder
            // Header rows pass the whole ListTrackingItem, but HeaderHolder only wires the see-all
            // click from it.
            headerHolder.bind(list[position], onClick)
        }
    }

    /**
     * Header row that reports a tap on its see-all text as "SEE_ALL_PRESENT", together with the
     * holder position read at tap time.
     */
    class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        fun bind(item: ListTrackingItem, onClick: (String, Int) -> Unit) {
            val holder = this
            // The listener is replaced on every bind, so a recycled header holds only the latest
            // callback.
            itemView.findViewById<TextView>(R.id.seeAllPresentTextView).setOnClickListener {
                onClick("SEE_ALL_PRESENT", holder.position) }
        }
    }

    /**
     * Card for one parcel. It fills the tracking code, the update date, the sender and receiver
     * names and addresses, and the status styling from an ADAListTracking.
     */
    class OnPresentHolder(itemView: View, var context: Context) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * The theme is taken from ADAApplication.applicationTheme when the holder is created, not
         * from the adapter's theme parameter. Its bgColor tints the view-detail link.
         */
        var theme: ADAUserTheme = ADAApplication.applicationTheme

        fun bind(item: ADAListTracking, onClick: (String, Int) -> Unit) {
            itemView.findViewById<TextView>(R.id.codeTextView).text = item.tracking_code
            itemView.findViewById<TextView>(R.id.dateTimeTextView).text =
                convertStringTimeToLong(item.update_date).toString()
            itemView.findViewById<TextView>(R.id.fromTextView).text = item.sender_location_name
            itemView.findViewById<TextView>(R.id.destinationTextView).text =
                item.receiver_location_name
            itemView.findViewById<TextView>(R.id.desFromTextView).text = item.sender_address
            itemView.findViewById<TextView>(R.id.desDestinationTextView).text =
                item.receiver_address
            // checkStatus runs before this text is set, and it also recolors this same TextView
            // and swaps the dot and line images.
            itemView.findViewById<TextView>(R.id.statusTextView).text =
                checkStatus(item.parcel_status)
            // Color.parseColor throws IllegalArgumentException if bgColor is not a parsable color
            // string.
            itemView.findViewById<TextView>(R.id.viewDetailTextView)
                .setTextColor(Color.parseColor(theme.bgColor))
            itemView.findViewById<TextView>(R.id.viewDetailTextView).setOnClickListener {
                // item.id is read at tap time, and the !! throws if it is null then.
                onClick("PRESENT_DETAIL", item.id!!)
            }
        }

        /**
         * Reformats a timestamp in the pattern yyyy-MM-dd HH:mm:ss.S into day, abbreviated month
         * and year, dropping the time. Month names are English when the app language is
         * ADALanguage.ENGLISH and Thai otherwise. Both branches parse the input identically with
         * the default locale. A string that does not match the pattern makes parse throw
         * ParseException.
         */
        private fun convertStringTimeToLong(stringDate: String): String {
            val date = if (LanguageHelper.getApplicationLanguage(context) == ADALanguage.ENGLISH) {
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S")
                val date = dateFormat.parse(stringDate)
                val currentDate = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                currentDate.format(date!!)
            } else {
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S")
                val date = dateFormat.parse(stringDate)
                val currentDate = SimpleDateFormat("dd MMM yyyy", Locale("th", "TH"))
                currentDate.format(date!!)
            }
            return date
        }

        // Styles the status dots, line and text for the parcel status and returns its label
        private fun checkStatus(parcelStatus: Int): String {
            // Codes 1 through 8 each pick a matching set of start dot, end dot, line drawable,
            // text color and label string.
            when (parcelStatus) {
                1 -> {
                    itemView.findViewById<ImageView>(R.id.statusDotImageView)
                        .setImageResource(R.drawable.ic_dot_start_draft)
                    itemView.findViewById<ImageView>(R.id.endDotImageView)
                        .setImageResource(R.drawable.ic_dot_end_draft)
                    itemView.findViewById<ImageView>(R.id.statusLineImageView)
                        .setImageResource(R.drawable.item_line_draft)
                    itemView.findViewById<TextView>(R.id.statusTextView)
                        .setTextColor(context.resources.getColor(R.color.txt_draft))
                    return context.resources.getString(R.string.status_Draft)
                }
                2 -> {
                    itemView.findViewById<ImageView>(R.id.statusDotImageView)
                        .setImageResource(R.drawable.ic_dot_start_pickup)
                    itemView.findViewById<ImageView>(R.id.endDotImageView)
                        .setImageResource(R.drawable.ic_dot_end_pickup)
                    itemView.findViewById<ImageView>(R.id.statusLineImageView)
                        .setImageResource(R.drawable.item_line_picup)
                    itemView.findViewById<TextView>(R.id.statusTextView)
                        .setTextColor(context.resources.getColor(R.color.txt_pickup))
                    return context.resources.getString(R.string.status_Pickup)
                }
                3 -> {
                    itemView.findViewById<ImageView>(R.id.statusDotImageView)
                        .setImageResource(R.drawable.ic_dot_start_print_label)
                    itemView.findViewById<ImageView>(R.id.endDotImageView)
                        .setImageResource(R.drawable.ic_dot_end_print_label)
                    itemView.findViewById<ImageView>(R.id.statusLineImageView)
                        .setImageResource(R.drawable.item_line_print_label)
                    itemView.findViewById<TextView>(R.id.statusTextView)
                        .setTextColor(context.resources.getColor(R.color.txt_print_label))
                    return context.resources.getString(R.string.status_Print_Label)
                }
                4 -> {
                    itemView.findViewById<ImageView>(R.id.statusDotImageView)
                        .setImageResource(R.drawable.ic_dot_start_assign_job)
                    itemView.findViewById<ImageView>(R.id.endDotImageView)
                        .setImageResource(R.drawable.ic_dot_end_assign_job)
                    itemView.findViewById<ImageView>(R.id.statusLineImageView)
                        .setImageResource(R.drawable.item_line_assign_job)
                    itemView.findViewById<TextView>(R.id.statusTextView)
                        .setTextColor(context.resources.getColor(R.color.txt_assign_job))
                    return context.resources.getString(R.string.status_Assign_Job)
                }
                5 -> {
                    itemView.findViewById<ImageView>(R.id.statusDotImageView)
                        .setImageResource(R.drawable.ic_dot_start_complete)
                    itemView.findViewById<ImageView>(R.id.endDotImageView)
                        .setImageResource(R.drawable.ic_dot_end_complete)
                    itemView.findViewById<ImageView>(R.id.statusLineImageView)
                        .setImageResource(R.drawable.item_line_complete)
                    itemView.findViewById<TextView>(R.id.statusTextView)
                        .setTextColor(context.resources.getColor(R.color.txt_complete))
                    return context.resources.getString(R.string.status_Complete)
                }
                6 -> {
                    itemView.findViewById<ImageView>(R.id.statusDotImageView)
                        .setImageResource(R.drawable.ic_dot_start_rewiewed)
                    itemView.findViewById<ImageView>(R.id.endDotImageView)
                        .setImageResource(R.drawable.ic_dot_end_rewiewed)
                    itemView.findViewById<ImageView>(R.id.statusLineImageView)
                        .setImageResource(R.drawable.item_line_rewiewed)
                    itemView.findViewById<TextView>(R.id.statusTextView)
                        .setTextColor(context.resources.getColor(R.color.txt_review))
                    return context.resources.getString(R.string.status_review)
                }
                7 -> {
                    itemView.findViewById<ImageView>(R.id.statusDotImageView)
                        .setImageResource(R.drawable.ic_dot_start_pending)
                    itemView.findViewById<ImageView>(R.id.endDotImageView)
                        .setImageResource(R.drawable.ic_dot_end_pending)
                    itemView.findViewById<ImageView>(R.id.statusLineImageView)
                        .setImageResource(R.drawable.item_line_pending)
                    itemView.findViewById<TextView>(R.id.statusTextView)
                        .setTextColor(context.resources.getColor(R.color.txt_pending))
                    return context.resources.getString(R.string.status_Pending)
                }
                8 -> {
                    itemView.findViewById<ImageView>(R.id.statusDotImageView)
                        .setImageResource(R.drawable.ic_dot_start_canceled)
                    itemView.findViewById<ImageView>(R.id.endDotImageView)
                        .setImageResource(R.drawable.ic_dot_end_canceled)
                    itemView.findViewById<ImageView>(R.id.statusLineImageView)
                        .setImageResource(R.drawable.item_line_canceled)
                    itemView.findViewById<TextView>(R.id.statusTextView)
                        .setTextColor(context.resources.getColor(R.color.txt_canceled))
                    return context.resources.getString(R.string.status_Canceled)
                }
            }
            // Reached only for codes outside 1..8. The label is empty, and the images and text
            // color keep whatever the last bind of this holder set.
            return ""
        }
    }
}
