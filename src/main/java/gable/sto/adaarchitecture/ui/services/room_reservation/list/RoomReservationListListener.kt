package gable.sto.adaarchitecture.ui.services.room_reservation.list

import gable.sto.adacore.db.ADAReserve

import org.json.JSONObject

/**
 * Listener class for presenter class
 *
 * all callbacks from data model are received here
 */
interface RoomReservationListListener {

    /**
     * This methods receive data from data model based on success
     *
     * @param reservedRoom reserved rooms returned by the data model
     */
    fun onRoomReservation(reservedRoom: MutableList<ADAReserve>)

    /**
     * This methods receive JSONObject from data model based on success
     *
     * @param json Success response
     */
    fun onCancelMeetingRoom(json: JSONObject)

    /**
     * This methods receive JSONObject from data model based on success
     *
     * @param json Success response
     */
    fun onVerifyEWS(json: JSONObject)

    /**
     * This methods receive any exception risen from data model
     *
     * @param ex Thrown exception.
     */
    fun onRoomReservationListException(ex: Exception)
}
