/*
 * Lists the time slots of one room as rows showing start and end clock times. Choosing a row
 * writes that slot's start and end into the shared room object. It then opens the reservation
 * detail screen for result with request code 100, which the time list activity catches.
 */
package gable.sto.adaarchitecture.ui.room_reservation.activity_time_list

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.room_reservation.activiry_reservation_detail.RoomO365ReservationDetailActivity
import gable.sto.adacore.db.ADAMeetingRoomO365
import gable.sto.adacore.db.ADAMeetingTimeO365

import java.text.SimpleDateFormat

class RoomReservationTimeAdapter(
    private val context: Context,
    private var room: ADAMeetingRoomO365,
    private var peopleNumber: Int,
    private val data: List<ADAMeetingTimeO365>
): RecyclerView.Adapter<RoomReservationTimeAdapter.ViewHolder>() {

    /**
     * Slot times arrive as "yyyy-MM-dd HH:mm" text and are shown with only hour and minute, so a
     * slot from 09:30 to 10:00 reads "09:30 - 10:00".
     */
    private var oldFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
    private var useFormat: SimpleDateFormat = SimpleDateFormat("HH:mm")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_room_reservation_time, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val tvTime: TextView = view.findViewById(R.id.tvTime)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data.get(position)
        val start = useFormat.format(oldFormat.parse(item.start))
        val end = useFormat.format(oldFormat.parse(item.end))

        holder.tvTime.text = start + " - " + end

        holder.itemView.setOnClickListener {
            // Every row shares one room instance, so each tap overwrites the times written by an
            // earlier tap before the room is sent on.
            room.start = item.start
            room.end = item.end

            // The context must be the RoomReservationTimeListActivity, which the launch casts to
            // so that the result returns to it.
            val intent = Intent(context, RoomO365ReservationDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("room", room)
            bundle.putInt("people", peopleNumber)
            intent.putExtras(bundle)
            (context as RoomReservationTimeListActivity).startActivityForResult(intent, 100)
        }
    }
}
