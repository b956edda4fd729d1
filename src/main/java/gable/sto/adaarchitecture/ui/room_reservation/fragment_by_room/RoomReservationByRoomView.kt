/*
 * Lists what the by-room screen must offer its presenter: loading control, the picked times, seat
 * count and room, error display, the full room list and opening the results as time slots.
 */
package gable.sto.adaarchitecture.ui.room_reservation.fragment_by_room

import gable.sto.adacore.db.ADAMeetingRoomO365
import gable.sto.adacore.db.ADAMeetingTimeO365
import java.util.Calendar

interface RoomReservationByRoomView {
    fun dismissLoading()
    fun addDuration()
    fun minusDuration()
    fun showSearchError(error:String)
    fun getReservationDate():String
    fun getReservationTime():String
    fun getReservationDuration():Int
    fun getReservationNumberPeople():Int
    fun getReservationEndDate():String
    fun getReservationEndTime():String
    fun startActivityDisplayRoomList(data:MutableList<ADAMeetingTimeO365>)
    fun showSearchNotFound(msg: String)
    fun showLoading()
    fun onReceivedAllRoom(roomList:MutableList<ADAMeetingRoomO365>)
    /**
     * Null means no room is picked, which makes onSearchClicked stop with an error instead of
     * searching.
     */
    fun getMeetingRoomReserved():ADAMeetingRoomO365?
    fun getCurrentTime():Calendar
    fun getCurrentEndTime():Calendar
    fun setCurrentTime()
    fun setCurrentEndTime()
    fun addNumberPeople()
    fun minusNumberPeople()

}
