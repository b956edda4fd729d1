/*
 * Shows the user's reserved meeting rooms as a list grouped by day, or an empty-state layout when
 * there are none. onCreateView inflates the layout and builds the presenter. Each onResume asks
 * the presenter to load reservations, and the presenter answers through onReceivedReserved,
 * onRoomListIsEmpty or onErrorException. onReceivedReserved turns the rooms into one flat list of
 * date header strings and room objects, which the adapter renders.
 */
package gable.sto.adaarchitecture.ui.room_reservation.fragment_your_reserved

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import gable.sto.adaarchitecture.R
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAMeetingRoomO365
import java.text.SimpleDateFormat

class RoomYourReservationFragment : Fragment() , RoomYourReservationView {

    private lateinit var presenter : RoomYourReservationPresenter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_room_your_reservation, container, false)
        // The presenter holds this fragment directly, so callbacks can arrive after the view is
        // gone; they return without touching the view.
        presenter = RoomYourReservationPresenter(this, ADA(view.context))
        return view
    }

    override fun onResume() {
        super.onResume()
        // The reservations are fetched again every time the fragment returns to the foreground,
        // not only on first creation.
        presenter.onInit()
    }

    override fun onReceivedReserved(room: List<ADAMeetingRoomO365>) {
        if (view == null) return
        val roomView = requireView().findViewById<RecyclerView>(R.id.recyclerViewYourReservation)
        roomView.visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.GONE
        // Every dateStart must match this pattern for parse to succeed.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // Header text keeps only the day, month name and year, so two reservations on the same day
        // produce equal headers.
        val destinationFormat = SimpleDateFormat("dd MMMM yyyy")

        // Rooms grouped under a date header whenever the start date changes
        var insertDateReserved = ""
        // Holds String headers and ADAMeetingRoomO365 items side by side, so the adapter has to
        // tell them apart by type. Rooms on day A, day A and day B give [A, room1, room2, B,
        // room3]. Only adjacent same-day rooms share a header, so unsorted input would repeat a
        // day.
        val preinsertRoom = ArrayList<Any>()
        // An empty list skips the loop and hands the adapter an empty list; the empty-state layout
        // is not shown on this path.
        for(i in 0..(room.size-1)){
            if(i==0){
                insertDateReserved = destinationFormat.format(sdf.parse(room[i].dateStart))
                preinsertRoom.add(destinationFormat.format(sdf.parse(room[i].dateStart)))
            }else{
                if(destinationFormat.format(sdf.parse(room[i].dateStart)) != insertDateReserved){
                    insertDateReserved = destinationFormat.format(sdf.parse(room[i].dateStart))
                    preinsertRoom.add(destinationFormat.format(sdf.parse(room[i].dateStart)))
                }
            }

            preinsertRoom.add(room[i])
        }

        // The adapter is null when the fragment has no context, and then validateEnterRoom is
        // skipped too.
        var adapter = this.context?.let { RoomYourReservationAdapter(it,preinsertRoom) }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewYourReservation)?.apply {

            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }

        adapter?.validateEnterRoom()


    }

    override fun onRoomListIsEmpty() {
        if (view == null) return

        val roomView = requireView().findViewById<RecyclerView>(R.id.recyclerViewYourReservation)
        roomView.visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.VISIBLE
    }

    /**
     * A failed load leaves the list or the empty layout exactly as it was.
     */
    override fun onErrorException() {
    }
}
