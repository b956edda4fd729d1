/*
 * Asks the ADA service for the user's reserved O365 rooms and routes the answer to the fragment. A
 * non-null list, even an empty one, goes to onReceivedReserved. Only a null result goes to
 * onRoomListIsEmpty, and exceptions go to onErrorException.
 */
package gable.sto.adaarchitecture.ui.room_reservation.fragment_your_reserved

import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAMeetingRoomO365Listener
import gable.sto.adacore.db.ADAMeetingRoomO365

class RoomYourReservationPresenter(private val view : RoomYourReservationFragment, private var ada : ADA
) {

    fun onInit() {
        ada.service.getRoomO365Reserved(object : ADAMeetingRoomO365Listener{
            override fun onSuccess(room: List<ADAMeetingRoomO365>?) {

                if(room != null){
                    view.onReceivedReserved(room)
                }else {
                    view.onRoomListIsEmpty()
                }
            }

            override fun onException(ex: Exception?) {
                view.onErrorException()
            }

        })

    }
}
