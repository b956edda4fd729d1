/*
 * Callback contract for the room search presenter: buildings, rooms split into empty and busy, and
 * errors from either request.
 */
package gable.sto.adaarchitecture.ui.services.room_reservation.search

import gable.sto.adacore.db.ADABuilding
import gable.sto.adacore.db.ADAMeetingRoom

interface RoomReservationSearchListener{

    fun onBuildingReservation(list: List<ADABuilding>)

    fun onSearchReservationRoom(emptyRooms: List<ADAMeetingRoom>, busyRooms: List<ADAMeetingRoom>)

    fun onRoomReservationSearchException(ex: Exception)
}
