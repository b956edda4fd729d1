/*
 * Drives the by-room reservation screen. getAllRooms loads every room for the view to list.
 * onSearchClicked sends the chosen room, the start and end times, the duration and the seat count
 * to ada.service, which returns time slots rather than rooms. A search needs a room already picked
 * in the view; without one, it stops before any request is sent.
 */
package gable.sto.adaarchitecture.ui.room_reservation.fragment_by_room

import gable.sto.adaarchitecture.R
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAMeetingRoomO365Listener
import gable.sto.adacore.callback.ADAMeetingTimeO365Listener
import gable.sto.adacore.db.ADAMeetingRoomO365
import gable.sto.adacore.db.ADAMeetingTimeO365
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONObject

class RoomReservationByRoomPresenter(private val view: RoomReservationByRoomFragment, private val ada: ADA) {

    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")

    /**
     * No loading is shown here. A null list is ignored, and an error without a message shows
     * nothing.
     */
    fun getAllRooms() {
        ada.service.getRoomO365(object : ADAMeetingRoomO365Listener{
            override fun onSuccess(data: MutableList<ADAMeetingRoomO365>?) {
                data?.let {
                    view.onReceivedAllRoom(data)
                }
            }

            override fun onException(e: java.lang.Exception?) {
                e?.message?.let {
                    view.showSearchNotFound(it)
                }
            }

        })
    }

    fun onSearchClicked() {
        view.showLoading()
        val startDate = view.getCurrentTime()
        val endDate = view.getCurrentEndTime()
        val duration = calculateDateInMinutes(startDate, endDate)
        val seats = view.getReservationNumberPeople()
        val selectedRoom = view.getMeetingRoomReserved()
        // Loading is dismissed before returning, and the error text appears only if getContext()
        // gives a context.
        if(selectedRoom == null){
            view.dismissLoading()
            view.getContext()?.getString(R.string.label_room_please_select_room)?.let { view.showSearchError(it) }
            return
        }

        val params = JSONObject()
        params.put("beginTime", dateFormat.format(startDate.time))
        params.put("endTime", dateFormat.format(endDate.time))
        params.put("duringTime", duration)
        // "allTime" and room_id set this request apart from the by-date one, which sends "allRoom"
        // and no room.
        params.put("type","allTime")
        params.put("room_id", selectedRoom.roomID)
        params.put("seats",seats)

        ada.service.searchRoomO365ByRoom(params, object : ADAMeetingTimeO365Listener{
            override fun onSuccess(data: MutableList<ADAMeetingTimeO365>?) {
                view.dismissLoading()
                data?.let {
                    view.startActivityDisplayRoomList(data)
                }
            }

            // Unlike the success path, the message is shown before loading is dismissed.
            override fun onException(e: java.lang.Exception?) {
                e?.message?.let {
                    view.showSearchNotFound(it)
                }
                view.dismissLoading()
            }

        })
    }


    private fun calculateDateInMinutes(startDate:Calendar, endDate:Calendar):Long {
        // Truncates to whole minutes. For example, 09:00 to 09:45 is 2,700,000 ms, which gives 45.
        return (endDate.timeInMillis-startDate.timeInMillis) / 1000 / 60
    }

    fun calculateEndTime(beginTime: Calendar, duration: Int):Calendar {
        val endTime = beginTime.clone() as Calendar
        // Integer division splits the minutes, so 130 adds 2 hours and 10 minutes to a clone,
        // leaving beginTime unchanged.
        val hourIncrement = Math.ceil((duration / 60).toDouble()).toInt()
        val minuteIncrement = duration % 60
        endTime.add(Calendar.HOUR_OF_DAY,hourIncrement)
        endTime.add(Calendar.MINUTE,minuteIncrement)
        return endTime
    }
}
