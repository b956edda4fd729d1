/*
 * Adapter for a mixed list in which String entries render as date headers and every other entry is
 * a booking row cast to ADAMeetingRoomO365. getItemViewType picks the type from the item's runtime
 * class, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the item to
 * the holder's type. Room rows show subject, room name, a start–end time range and a
 * circle-cropped image loaded through Glide. Tapping a row opens RoomYourReservationDetailActivity
 * with the booking passed under "room". validateEnterRoom does the same for the row whose id
 * matches the shared ADAApplication.qrCodeForBooking, then resets that id to -1.
 */
package gable.sto.adaarchitecture.ui.room_reservation.fragment_your_reserved

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.room_reservation.activity_your_reserved_detail.RoomYourReservationDetailActivity
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAMeetingRoomO365

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.custom_your_reservation_header_date.view.tvDate
import kotlinx.android.synthetic.main.custom_your_reservation_room.view.*

class RoomYourReservationAdapter(private var context: Context, private var data: List<Any>) :
    RecyclerView.Adapter<RoomYourReservationAdapter.BaseViewHolder<*>>() {
    // Built once from the constructor context; used only to turn a room's image path into a Glide
    // URL.
    private var ada: ADA? = ADA(context,
        LanguageHelper.getApplicationLanguage(context)
    )

    companion object {
        // View type ids returned by getItemViewType and switched on in onCreateViewHolder.
        private const val TYPE_STRING = 1
        private const val TYPE_ROOM = 2
        // Booking strings must fit this pattern, or parse throws ParseException during binding.
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // Keeps only hour and minute, so a booking from 23:00 to 01:00 shows as "23:00 - 01:00"
        // with no day.
        private val useFormat = SimpleDateFormat("HH:mm")
    }

    // T ties each holder to the item type that onBindViewHolder casts to.
    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T)
    }

    inner class StringViewHolder(itemView: View) : BaseViewHolder<String>(itemView) {
        override fun bind(item: String) {
            itemView.tvDate.text = item
        }
    }

    inner class RoomViewHolder(itemView: View) : BaseViewHolder<ADAMeetingRoomO365>(itemView) {
        override fun bind(item: ADAMeetingRoomO365) {
            itemView.tvTitle.text = item.subject
            itemView.tvRoomName.text = item.name

            // Both strings are parsed only to be reformatted below; the full date is not
            // displayed.
            val dateStart = dateFormat.parse(item.dateStart)
            val dateEnd = dateFormat.parse(item.dateEnd)

            val useFormatStart = useFormat.format(dateStart)
            val useFormatEnd = useFormat.format(dateEnd)

            // E.g. "08:00" and "09:30" give "08:00 - 09:30".
            itemView.tvTime.text ="$useFormatStart - $useFormatEnd"

            // Loads with the adapter's context; circleCropTransform makes a round image and
            // withCrossFade fades it in over the placeholder.
            GlideApp.with(context)
                .load(ada?.getGlideUrl(item.getRoomImage()))
                .apply(RequestOptions.circleCropTransform())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(itemView.imageView)

            // The listener captures this item; rebinding the holder replaces it with the new row's
            // item.
            itemView.setOnClickListener {
                val intent = Intent(context, RoomYourReservationDetailActivity::class.java)

                val bundle = Bundle()
                // putSerializable accepts the booking because ADAMeetingRoomO365 is Serializable;
                // the detail screen gets a serialized copy.
                bundle.putSerializable("room", item)
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
        }

    }


    override fun getItemCount(): Int = data.size

    // Anything not a String becomes TYPE_ROOM, so a non-room object reaches the ADAMeetingRoomO365
    // cast in onBindViewHolder and throws ClassCastException.
    override fun getItemViewType(position: Int): Int {
        return when (data[position]) {
            is String -> TYPE_STRING
            else -> TYPE_ROOM
        }
    }

    // getItemViewType yields only the two ids handled here.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            TYPE_STRING -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.custom_your_reservation_header_date, parent, false)
                return StringViewHolder(view)
            }
            TYPE_ROOM -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.custom_your_reservation_room, parent, false)
                return RoomViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        // instance of items from dataset.
        val item = data[position]
        // The holder's class, fixed by the view type, decides which cast is applied to the item.
        when (holder) {
            is StringViewHolder -> holder.bind(item as String)
            is RoomViewHolder -> holder.bind(item as ADAMeetingRoomO365)
            else -> throw IllegalArgumentException()
        }
    }


    // With qrCodeForBooking 7 and data [header, room 5, room 7], only room 7's detail screen
    // opens; with no matching id nothing opens, but the id is still reset to -1.
    fun validateEnterRoom() {
        data.forEach {
            if (it is ADAMeetingRoomO365 && it.id == ADAApplication.qrCodeForBooking) {
                // Reset before starting the activity so another entry with the same id in the rest
                // of the loop does not open a second screen.
                ADAApplication.qrCodeForBooking = -1
                val intent = Intent(context, RoomYourReservationDetailActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("room", it)
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
        }

        //Clear
        ADAApplication.qrCodeForBooking = -1

    }

}
