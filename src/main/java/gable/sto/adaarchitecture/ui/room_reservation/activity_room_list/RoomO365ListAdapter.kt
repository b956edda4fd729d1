/*
 * Binds each meeting room to a row showing its name with seat count, its location and floor, and a
 * circular image loaded through Glide. Tapping a row puts the room and the head count into a
 * bundle. It then starts the reservation detail screen for result with request code 100, which the
 * hosting list activity checks in onActivityResult.
 */
package gable.sto.adaarchitecture.ui.room_reservation.activity_room_list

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

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.room_reservation.activiry_reservation_detail.RoomO365ReservationDetailActivity
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAMeetingRoomO365

class RoomO365ListAdapter(
    private var context: Context,
    private var data: List<ADAMeetingRoomO365>,
    private var peopleNumber: Int
): RecyclerView.Adapter<RoomO365ListAdapter.ViewHolder>() {

    /**
     * Built once per adapter with the application language; the value its getGlideUrl returns for
     * a room's image is what Glide loads for that row.
     */
    private var ada: ADA = ADA(context, LanguageHelper.getApplicationLanguage(context))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_room_o365_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val tvRoomName: TextView = view.findViewById(R.id.tvRoomName)
        val tvLocation: TextView = view.findViewById(R.id.tvLocation)
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data.get(position)

        // For example, a room named Atlas with 8 seats reads "Atlas (8)"; the second line joins
        // the location and floor names with a comma.
        holder.tvRoomName.text = item.name + " (" + item.seats + ")"
        holder.tvLocation.text = item.locationName + ", " + item.floorName

        GlideApp.with(context)
            .load(ada.getGlideUrl(item.getRoomImage()))
            .apply(RequestOptions.circleCropTransform())
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.imageView)

        // The context must be the RoomO365ListActivity itself, since the click casts it to start
        // the detail screen so that the result comes back there.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, RoomO365ReservationDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("room", item)
            bundle.putInt("people", peopleNumber)
            intent.putExtras(bundle)
            (context as RoomO365ListActivity).startActivityForResult(intent, 100)
        }

    }

}
