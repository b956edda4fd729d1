/*
 * Shows meeting rooms as selectable cards in a RecyclerView, with the selection held in
 * selectedMap as position-to-flag entries. Tapping a card stores it as roomSelected, sets only
 * that position's flag to true and redraws the list. Reading roomSelected clears every flag again.
 * validateEnterRoom narrows the list to the room whose ID equals
 * ADAApplication.qrCodeForSearchRoom. The data list and selectedMap are passed in and changed in
 * place, so the caller sees every change.
 */
package gable.sto.adaarchitecture.ui.room_reservation.fragment_by_room

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAMeetingRoomO365

class RoomReservationByRoomAdapter(
    private val context: Context,
    private val fragment: RoomReservationByRoomFragment,
    private val data: MutableList<ADAMeetingRoomO365>,private val selectedMap:MutableMap<Int, Boolean>) :
    RecyclerView.Adapter<RoomReservationByRoomAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view){

        val mainLayout: LinearLayout = view.findViewById(R.id.mainLayout)
        val tvRoomName: TextView = view.findViewById(R.id.tvRoomName)
        val tvLocation: TextView = view.findViewById(R.id.tvLocation)
        val iconSeats: TextView = view.findViewById(R.id.iconSeats)
        val tvSeats: TextView = view.findViewById(R.id.tvSeats)
        val roomImage: ImageView = view.findViewById(R.id.imageCover)

    }

    /**
     * Built once: the selected background takes the theme's bgColor, and the unselected one is
     * white.
     */
    private var bgSelected = GradientDrawable()
    private var bgUnSelected = GradientDrawable()

    private var ada: ADA? = null

    init {

        bgSelected.setColor(Color.parseColor(ADAApplication.applicationTheme.bgColor))
        bgSelected.cornerRadius = 25F

        bgUnSelected.setColor(Color.WHITE)
        bgUnSelected.cornerRadius = 25F

        // Used only to build image URLs for Glide in onBindViewHolder.
        ada = ADA(context, LanguageHelper.getApplicationLanguage(context))


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_room_reservation_by_room,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.tvRoomName.text = item.name
        holder.tvLocation.text = item.locationName + ", " +item.floor
        holder.iconSeats.text = "\uf0c0"
        holder.tvSeats.text = item.seats.toString()
        GlideApp.with(context).load(ada?.getGlideUrl(item.getRoomImage())).placeholder(R.drawable.im_placeholder).into(holder.roomImage)
        // A position with no entry in selectedMap keeps whatever background the recycled view
        // already had.
        val selectedStatus = selectedMap[position]
        if(selectedStatus != null){
            if(selectedStatus)
                holder.mainLayout.background = bgSelected
            else
                holder.mainLayout.background = bgUnSelected
        }
        holder.mainLayout.setOnClickListener {
            roomSelected = item
            // Walks keys 0 to size-1, so it relies on the map being keyed by consecutive positions
            // from 0. Every card except the tapped one is set to false.
            for(i in 0 until selectedMap.size){
                if(i == position)
                    selectedMap[i] = true
                else
                    selectedMap[i] = false
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Reading this property sets flags 0 to size-1 to false and redraws the list before returning
     * the stored room. A read therefore clears the highlight but keeps the value.
     */
    var roomSelected:ADAMeetingRoomO365? = null
    get() {
        for(i in 0 until selectedMap.size){
            selectedMap[i] = false
        }
        notifyDataSetChanged()
        return field
    }
    private set


    fun validateEnterRoom() {
        // -1 means no room ID is pending. The value is reset after one pass, whether or not any
        // room matched.
        if(ADAApplication.qrCodeForSearchRoom != -1){
            for(item in data){
                if(item.roomID == ADAApplication.qrCodeForSearchRoom){
                    roomSelected = item
                    val dataOneItem = ArrayList<ADAMeetingRoomO365>()
                    dataOneItem.add(item)
                    // The list shrinks to the matched room alone, so that room sits at position 0
                    // and is flagged there.
                    data.clear()
                    data.addAll(dataOneItem)
                    selectedMap[0] = true
                    notifyDataSetChanged()
                    break
                }
            }
            ADAApplication.qrCodeForSearchRoom = -1
        }
    }


}
