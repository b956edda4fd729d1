/*
 * The three outcomes the presenter reports for a reservation load: a list, no list, or a failure.
 */
package gable.sto.adaarchitecture.ui.room_reservation.fragment_your_reserved

import gable.sto.adacore.db.ADAMeetingRoomO365

interface RoomYourReservationView {

    fun onReceivedReserved(room : List<ADAMeetingRoomO365>)
    fun onRoomListIsEmpty()
    fun onErrorException()

}
