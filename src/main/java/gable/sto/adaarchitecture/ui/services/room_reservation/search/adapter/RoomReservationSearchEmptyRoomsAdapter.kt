/*
 * Feeds a RecyclerView from one mixed list in which String entries become section headers and
 * meeting-room entries become tappable room rows. Each position is its own view type, so
 * onCreateViewHolder reads the item at that position to choose the header or room layout. The
 * ViewHolder then looks up only that layout's TextViews. onBindViewHolder fills whichever fields
 * exist and, on a room tap, opens the booking fragment with the room and the search's start and
 * end dates.
 */
package gable.sto.adaarchitecture.ui.services.room_reservation.search.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.services.room_reservation.meeting.RoomReservationMeetingBookingFragment
import gable.sto.adaarchitecture.ui.services.room_reservation.search.RoomReservationSearchFragment
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAMeetingRoom
import gable.sto.adacore.db.ADAUserTheme

import java.util.Date

/**
 * Entries of any other type than String reach the room branch of onBindViewHolder, where the cast
 * throws and is caught, leaving that row unfilled.
 */
class RoomReservationSearchEmptyRoomsAdapter(ctx: Context,frs: RoomReservationSearchFragment,data: ArrayList<Any>,private val starDate: Date,private val endDate: Date,theme:ADAUserTheme) :
    RecyclerView.Adapter<RoomReservationSearchEmptyRoomsAdapter.ViewHolder>() {
    private var context: Context? = ctx
    private var mData: ArrayList<Any> = data
    private val ada:ADA = ADA(ctx,LanguageHelper.getApplicationLanguage(ctx))
    private var theme:ADAUserTheme = theme
    private var fragSearch:RoomReservationSearchFragment = frs

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        var holder: ViewHolder? = null
        try {
            // The parameter named position is really the view type, and getItemViewType makes it
            // equal to the adapter position, so indexing mData with it picks that row's own item.
            if (mData[position] is String) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.custom_room_reservation_search_head, parent, false)
                holder = ViewHolder(view,true)
            }else{
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.custom_room_reservation_search_empty, parent, false)
                holder = ViewHolder(view,false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return holder!!
    }

    // the view type carries the position so onCreateViewHolder can pick the layout
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    @SuppressLint("SetTextI18n", "ResourceType")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val o = mData[position]
        if (o is String) {
            holder.tvHeader?.setText(o.toString())
            // bgColor must be a string Color.parseColor accepts, such as #RRGGBB, since it is
            // parsed on every header bind.
            holder.tvHeader?.setTextColor(Color.parseColor(theme.bgColor))
        } else {
            try {
                val room: ADAMeetingRoom? = o as ADAMeetingRoom?
                holder.tvRoomName?.setText(room?.name)
                holder.tvIconNext?.setText("\uf105")
                holder.tvBuild?.setText(String.format("%s%s %s", room?.building?.buildingName, ",", room?.floorName))
                // For a room with 12 seats this reads the capacity label, a space, 12, a space and
                // the seat label.
                holder.tvSeats?.setText(String.format("%s %s %s", context!!.getString(R.string.label_room_reservation_capacity), room?.numberOfSeat, context!!.getString(R.string.label_room_reservation_seat)))
                holder.itemView.setOnClickListener {
                    (context as Activity).runOnUiThread{
                        val fragment = RoomReservationMeetingBookingFragment.newInstance()
                        val bundle = Bundle()
                        // The booking fragment receives its arguments under the keys meetingRoom,
                        // starDate and endDate. Both dates come from the constructor and are the
                        // same for every row.
                        bundle.putSerializable("meetingRoom", room)
                        bundle.putSerializable("starDate", starDate)
                        bundle.putSerializable("endDate", endDate)
                        fragment.arguments = bundle
                        fragment.setTargetFragment(fragSearch,601)
                        (context as MainActivity).addFragment(fragment)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Fonts are applied for both row kinds, so the fields belonging to the other layout are
        // passed in as null here.
        FontHelper.setFontAwesome(context!!, holder.tvIconNext)
        FontHelper.setFontBold(context!!, holder.tvHeader, holder.tvRoomName)
        FontHelper.setFontRegular(context!!,holder.tvBuild, holder.tvSeats)

    }

    class ViewHolder : RecyclerView.ViewHolder {
        var tvHeader: TextView? = null
        var tvRoomName: TextView? = null
        var tvBuild: TextView? = null
        var tvSeats: TextView? = null
        var tvIconNext:TextView? = null


        /**
         * isHeader decides which layout's ids are looked up, and the other group of fields stays
         * null, which is why onBindViewHolder reaches them with safe calls.
         */
        constructor(itemView: View,isHeader:Boolean) : super(itemView) {
            if(isHeader) {
                tvHeader = itemView.findViewById(R.id.tvHeaderRoomReservation)
            }else{
                tvRoomName = itemView.findViewById(R.id.tvRoomName)
                tvBuild = itemView.findViewById(R.id.tvBuild)
                tvSeats = itemView.findViewById(R.id.tvSeats)
                tvIconNext = itemView.findViewById(R.id.icon)
            }
        }

    }
}
