/*
 * Shows tracking records as rows of date, tracking code and colored status, and passes each tap
 * back to the caller's onClick with the tapped item and its position. Lists go in through
 * ListAdapter, which compares old and new lists with DiffCallback: records with the same id count
 * as the same row, and equals decides whether that row needs rebinding. Each bind turns the stored
 * date text into a shorter display form, and checkStatus maps the numeric status to a label and
 * color taken from context.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_favorite

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adacore.db.RequestsListTracking

import java.text.SimpleDateFormat
import java.util.Date

class DetailFavoriteAdapter(var context: Context,
                            private val onClick: (RequestsListTracking, Int) -> Unit) :
    ListAdapter<RequestsListTracking, DetailFavoriteAdapter.ViewHolder>(DiffCallback()) {

    var page = 0

    /**
     * Looks up the three text views once, when a row is inflated, so that rebinding a recycled row
     * does not search the view tree again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var dateTextView: TextView = view.findViewById(R.id.dateTextView) as TextView
        var idTextView: TextView = view.findViewById(R.id.idTextView) as TextView
        var statusTextView: TextView = view.findViewById(R.id.statusTextView) as TextView
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row is inflated against parent for its layout params but with attachToRoot false,
        // since RecyclerView attaches the view itself.
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_detail_favorite_list, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val data = getItem(position)
        holder.dateTextView.text = convertStringTimeToLong(data.update_date)
        holder.idTextView.text = data.tracking_code

        checkStatus(holder, data.parcel_status)

        // The lambda captures data and the position at bind time, so a tap reports the position
        // this row had when it was last bound.
        holder.itemView.setOnClickListener {
            onClick(data, position)
        }
    }

    /**
     * Parses text like "yyyy-MM-dd HH:mm:ss.S" and reprints it as day, short month name, year and
     * hours:minutes in the default locale. parse throws ParseException when the text does not
     * match, and nothing here catches it.
     */
    private fun convertStringTimeToLong(stringDate: String): String {
        // String to date
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").parse(stringDate) as Date
        // date to right format
        return SimpleDateFormat("dd MMM yyyy HH:mm").format(date)
    }

    /**
     * Codes 1 to 8 each set both a label and a color. Any other code leaves the view unchanged, so
     * a recycled row keeps the text and color its previous binding set.
     */
    private fun checkStatus(holder: ViewHolder, parcelStatus: Int) {
        when (parcelStatus) {
            1 -> {
                holder.statusTextView.text = context.resources.getString(R.string.status_Draft)
                holder.statusTextView.setTextColor(context.resources.getColor(R.color.txt_draft))
            }
            2 -> {
                holder.statusTextView.text = context.resources.getString(R.string.status_Pickup)
                holder.statusTextView.setTextColor(context.resources.getColor(R.color.txt_pickup))

            }
            3 -> {
                holder.statusTextView.text = context.resources.getString(R.string.status_Print_Label)
                holder.statusTextView.setTextColor(context.resources.getColor(R.color.txt_print_label))

            }
            4 -> {
                holder.statusTextView.text = context.resources.getString(R.string.status_Assign_Job)
                holder.statusTextView.setTextColor(context.resources.getColor(R.color.txt_assign_job))

            }
            5 -> {
                holder.statusTextView.text = context.resources.getString(R.string.status_Complete)
                holder.statusTextView.setTextColor(context.resources.getColor(R.color.txt_complete))

            }
            6 -> {
                holder.statusTextView.text = context.resources.getString(R.string.status_review)
                holder.statusTextView.setTextColor(context.resources.getColor(R.color.txt_review))

            }
            7 -> {
                holder.statusTextView.text = context.resources.getString(R.string.status_Pending)
                holder.statusTextView.setTextColor(context.resources.getColor(R.color.txt_pending))
            }
            8 -> {
                holder.statusTextView.text = context.resources.getString(R.string.status_Canceled)
                holder.statusTextView.setTextColor(context.resources.getColor(R.color.txt_canceled))
            }
            else -> {

            }
        }
    }

    /**
     * Matching on id lets an edited record with an unchanged id show as an in-place update rather
     * than a remove and insert.
     */
    class DiffCallback : DiffUtil.ItemCallback<RequestsListTracking>(){

        override fun areItemsTheSame(
            oldItem: RequestsListTracking,
            newItem: RequestsListTracking
        ): Boolean {

            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: RequestsListTracking,
            newItem: RequestsListTracking
        ): Boolean {

            return oldItem == newItem
        }
    }
}
