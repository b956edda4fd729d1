/*
 * Contract between the reservation detail screen and its presenter for reading the entered texts
 * and moving on with the chosen room.
 */
package gable.sto.adaarchitecture.ui.room_reservation.activiry_reservation_detail

import gable.sto.adacore.db.ADAMeetingRoomO365

interface RoomO365ReservationView {

    fun onSubjectEmpty()
    fun onDetailEmpty()
    fun onClickedNext(room: ADAMeetingRoomO365, subject: String, detail: String)
    fun getSubject() : String
    fun getDetail() : String
}
