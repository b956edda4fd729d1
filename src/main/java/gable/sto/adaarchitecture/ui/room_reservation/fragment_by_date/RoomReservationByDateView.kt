/*
 * Lists what the by-date screen must offer its presenter: loading control, the chosen times as
 * Calendars, the seat count, error messages and opening the list of found rooms.
 */
package gable.sto.adaarchitecture.ui.room_reservation.fragment_by_date

import gable.sto.adacore.db.ADAMeetingRoomO365
import java.util.Calendar

interface RoomReservationByDateView {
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
    fun startActivityDisplayRoomList(data:MutableList<ADAMeetingRoomO365>)
    fun showSearchNotFound(msg: String)
    fun showLoading()
    fun getCurrentTime():Calendar
    /**
     * Its difference from getCurrentTime becomes the duration in minutes sent with the search.
     */
    fun getCurrentEndTime():Calendar
    fun setCurrentTime()
    fun setCurrentEndTime()
    fun addNumberPeople()
    fun minusNumberPeople()

}
