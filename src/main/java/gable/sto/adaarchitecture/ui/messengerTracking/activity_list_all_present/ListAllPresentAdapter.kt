/*
 * Shows parcel tracking records in a RecyclerView, one row per ADAListTracking. The ListAdapter
 * base diffs each submitted list through DiffCallback, then onCreateViewHolder inflates a row and
 * onBindViewHolder fills it. Most text fields are copied straight from the record, the update date
 * is reformatted for the app's current language, and checkStatus picks the status dot, line and
 * label. The row's detail link is tinted with the theme colour and passes the clicked record and
 * its position back through the onClick lambda given at construction.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_list_all_present

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.db.ADAListTracking
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The position handed to onClick is the one the row had when it was last bound, not one looked up
 * at click time.
 */
class ListAllPresentAdapter(
  var context: Context,
  private val onClick: (status: ADAListTracking, postData: Int) -> Unit
) :
  ListAdapter<ADAListTracking, ListAllPresentAdapter.ViewHolder>(
    ListAllPresentAdapter.DiffCallback()
  ) {
  var page = 0
  /**
   * Read once from ADAApplication.applicationTheme when the adapter is built; a later reassignment
   * only affects rows bound after it.
   */
  var theme: ADAUserTheme = ADAApplication.applicationTheme


  /**
   * Looks up each child view once per inflated row, so rebinding a recycled row only sets values
   * and does no further lookups for these views.
   */
  class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var codeTextView: TextView = view.findViewById(R.id.codeTextView)
    var dateTimeTextView: TextView = view.findViewById(R.id.dateTimeTextView)
    var fromTextView: TextView = view.findViewById(R.id.fromTextView)
    var destinationTextView: TextView = view.findViewById(R.id.destinationTextView)
    var desFromTextView: TextView = view.findViewById(R.id.desFromTextView)
    var desDestinationTextView: TextView = view.findViewById(R.id.desDestinationTextView)
    var statusDotImageView: ImageView = view.findViewById(R.id.statusDotImageView)
    var statusLineImageView: ImageView = view.findViewById(R.id.statusLineImageView)
    var endDotImageView: ImageView = view.findViewById(R.id.endDotImageView)
    var statusTextView: TextView = view.findViewById(R.id.statusTextView)
  }


  /**
   * The parent is passed so the row gets the right layout params, while attachToRoot is false
   * because RecyclerView attaches the row itself.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    return ViewHolder(
      LayoutInflater.from(parent.context).inflate(
        R.layout.item_present_messenger_tracking,
        parent, false
      )
    )
  }

  /**
   * Rows are recycled, so every value shown must be set here on each bind or the row keeps what an
   * earlier item left behind.
   */
  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val data = getItem(position)

    holder.codeTextView.text = data.tracking_code
    // update_date must match the pattern yyyy-MM-dd HH:mm:ss.S; text that doesn't fit makes
    // SimpleDateFormat.parse throw ParseException and the bind fails.
    holder.dateTimeTextView.text = convertStringTimeToLong(data.update_date)
    holder.fromTextView.text = data.sender_location_name
    holder.destinationTextView.text = data.receiver_location_name
    holder.desFromTextView.text = data.sender_address
    holder.desDestinationTextView.text = data.receiver_address
    // parcel_status picks which of the eight status looks the row gets.
    checkStatus(holder, data.parcel_status)
    // viewDetailTextView is not held by ViewHolder, so it is looked up on every bind.
    // Color.parseColor throws IllegalArgumentException if bgColor is not a colour string such as
    // #RRGGBB.
    holder.itemView.findViewById<TextView>(R.id.viewDetailTextView).setTextColor(
      Color.parseColor(
        theme.bgColor
      )
    )
    // The listener is replaced on each bind so that it closes over this bind's record and position
    // rather than those of an item the row showed before.
    holder.itemView.findViewById<TextView>(R.id.viewDetailTextView).setOnClickListener {
      onClick(data, position)
    }
  }

  // Formats the stored timestamp as a display date in the app's current language.
  @SuppressLint("SimpleDateFormat")
  private fun convertStringTimeToLong(textDate: String): String = if (LanguageHelper.getApplicationLanguage(context) ==
    ADALanguage.ENGLISH
  ) {
    (SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").parse(textDate) as Date)
      .let(SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)::format)
  } else {
    (SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").parse(textDate) as Date)
      .let(SimpleDateFormat("dd MMM yyyy", Locale("th", "TH"))::format)
  }

  /**
   * Maps parcel_status codes 1 to 8 to a matching start dot, end dot, connecting line, label and
   * label colour. Every branch sets all five, so moving a row between two known codes fully
   * repaints it.
   */
  private fun checkStatus(holder: ViewHolder, number: Int) {
    // A code outside 1 to 8 matches no branch, so the holder keeps whatever status visuals it
    // showed for its previous item.
    when (number) {

      1 -> {
        holder.statusDotImageView.setImageResource(R.drawable.ic_dot_start_draft)
        holder.endDotImageView.setImageResource(R.drawable.ic_dot_end_draft)
        holder.statusLineImageView.setImageResource(R.drawable.item_line_draft)
        holder.statusTextView.text = context.resources.getString(R.string.status_Draft)
        holder.statusTextView.setTextColor(context.resources.getColor(R.color.txt_draft))
      }
      2 -> {
        holder.statusDotImageView.setImageResource(R.drawable.ic_dot_start_pickup)
        holder.endDotImageView.setImageResource(R.drawable.ic_dot_end_pickup)
        holder.statusLineImageView.setImageResource(R.drawable.item_line_picup)
        holder.statusTextView.text = context.resources.getString(R.string.status_Pickup)
        holder.statusTextView.setTextColor(context.resources.getColor(R.color.txt_pickup))
      }
      3 -> {
        holder.statusDotImageView.setImageResource(R.drawable.ic_dot_start_print_label)
        holder.endDotImageView.setImageResource(R.drawable.ic_dot_end_print_label)
        holder.statusLineImageView.setImageResource(R.drawable.item_line_print_label)
        holder.statusTextView.text = context.resources.getString(R.string.status_Print_Label)
        holder.statusTextView.setTextColor(context.resources.getColor(R.color.txt_print_label))
      }
      4 -> {
        holder.statusDotImageView.setImageResource(R.drawable.ic_dot_start_assign_job)
        holder.endDotImageView.setImageResource(R.drawable.ic_dot_end_assign_job)
        holder.statusLineImageView.setImageResource(R.drawable.item_line_assign_job)
        holder.statusTextView.text = context.resources.getString(R.string.status_Assign_Job)
        holder.statusTextView.setTextColor(context.resources.getColor(R.color.txt_assign_job))
      }
      5 -> {
        holder.statusDotImageView.setImageResource(R.drawable.ic_dot_start_complete)
        holder.endDotImageView.setImageResource(R.drawable.ic_dot_end_complete)
        holder.statusLineImageView.setImageResource(R.drawable.item_line_complete)
        holder.statusTextView.text = context.resources.getString(R.string.status_Complete)
        holder.statusTextView.setTextColor(context.resources.getColor(R.color.txt_complete))
      }
      6 -> {
        holder.statusDotImageView.setImageResource(R.drawable.ic_dot_start_rewiewed)
        holder.endDotImageView.setImageResource(R.drawable.ic_dot_end_rewiewed)
        holder.statusLineImageView.setImageResource(R.drawable.item_line_rewiewed)
        holder.statusTextView.text = context.resources.getString(R.string.status_reviewed)
        holder.statusTextView.setTextColor(context.resources.getColor(R.color.txt_review))
      }
      7 -> {
        holder.statusDotImageView.setImageResource(R.drawable.ic_dot_start_pending)
        holder.endDotImageView.setImageResource(R.drawable.ic_dot_end_pending)
        holder.statusLineImageView.setImageResource(R.drawable.item_line_pending)
        holder.statusTextView.text = context.resources.getString(R.string.status_Pending)
        holder.statusTextView.setTextColor(context.resources.getColor(R.color.txt_pending))
      }
      8 -> {
        holder.statusDotImageView.setImageResource(R.drawable.ic_dot_start_canceled)
        holder.endDotImageView.setImageResource(R.drawable.ic_dot_end_canceled)
        holder.statusLineImageView.setImageResource(R.drawable.item_line_canceled)
        holder.statusTextView.text = context.resources.getString(R.string.status_Canceled)
        holder.statusTextView.setTextColor(context.resources.getColor(R.color.txt_canceled))
      }
    }
  }

  /**
   * Lets ListAdapter work out the smallest set of row changes between the old and new lists.
   */
  class DiffCallback : DiffUtil.ItemCallback<ADAListTracking>() {
    override fun areItemsTheSame(
      oldItem: ADAListTracking,
      newItem: ADAListTracking
    ): Boolean {
      // Matching on id means a record whose fields changed but whose id stayed the same is treated
      // as an update of the same row, not as a removal plus an insertion.
      return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(
      oldItem: ADAListTracking,
      newItem: ADAListTracking
    ): Boolean {
      // Uses equals. If ADAListTracking does not override it, this compares references, so every
      // new instance counts as changed and its row is rebound.
      return oldItem == newItem
    }
  }
}
