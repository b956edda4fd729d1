/*
 * Callbacks through which the presenter delivers the reservation and the user's contact record, or
 * reports either as absent.
 */
package gable.sto.adaarchitecture.ui.room_reservation.activity_your_reserved_detail

import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAMeetingRoomO365

interface RoomYourReservationDetailView {
    fun onReceivedRoom(room: ADAMeetingRoomO365)
    fun onRoomNotFound()
    fun onReceivedPersonalData(user: ADAContactUser)
    fun onPersonalNotFound()
}
